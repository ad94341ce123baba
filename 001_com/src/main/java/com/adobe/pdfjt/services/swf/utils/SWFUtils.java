/*
 * Static helpers for building SWF output, each independent of the others. Sprites made by
 * createDefineSprite start with a fresh tag list, which placeObject appends to; the remaining
 * helpers convert units, paths, arrays and image matrices.
 */
package com.adobe.pdfjt.services.swf.utils;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASRectangle;

import flash.swf.tags.DefineSprite;
import flash.swf.tags.DefineTag;
import flash.swf.tags.PlaceObject;
import flash.swf.types.Matrix;
import flash.swf.types.TagList;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Utility methods for writing the SWFFile
 */

public class SWFUtils {

    /**
     * Pre-increments the parent's f counter and uses the new value as the placement's depth, so
     * consecutive placements into one parent get increasing depths: a counter at 3 yields 4, then
     * 5. The placement is appended to the parent's tag list before it is returned.
     */
    public static PlaceObject placeObject(DefineTag definition, Matrix m, SWFSprite parentDefineSprite) {
    	final PlaceObject o = new PlaceObject(70);
        
        // define tag
        o.a(definition);

        DefineSprite parent = parentDefineSprite.getDefineSprite();
        
        // next depth
        final int depth = ++parent.f;
        o.h = depth;
        o.b(1);

        // transform
        o.a(m);

        parent.b.c(o);
        
        return o;
    }

    /**
     * Flips y as pageHeight - y: with pageHeight 792, a move to (10, 100) gives M 10.0 692.0. A
     * close segment becomes a line back to the latest move point, and the winding rule is not
     * written.
     */
    public static String getPathString(GeneralPath path, double pageHeight) {
        PathIterator pathIterator = path.getPathIterator(null);
        double[] segment = new double[6];
        StringBuilder pathString = new StringBuilder();
        double[] firstCoords = new double[2];
        while(!pathIterator.isDone()) {
            int pathIterate = pathIterator.currentSegment(segment);
            switch(pathIterate) {
                case PathIterator.SEG_CLOSE:
                    pathString.append(" L " + firstCoords[0] + " " +  (pageHeight - firstCoords[1]));
                    break;
                case PathIterator.SEG_CUBICTO:
                    pathString.append(" C " + segment[0] + " " +  (pageHeight - segment[1]) + " " + segment[2] + " " +  (pageHeight - segment[3]) + " " + segment[4] + " " +  (pageHeight - segment[5]));
                    break;
                case PathIterator.SEG_LINETO:
                    pathString.append(" L " + segment[0] + " " +  (pageHeight - segment[1]));
                    break;
                case PathIterator.SEG_MOVETO:
                    pathString.append(" M " + segment[0] + " " +  (pageHeight - segment[1]));
                    firstCoords[0] = segment[0];
                    firstCoords[1] = segment[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    pathString.append(" Q " + segment[0] + " " +  (pageHeight - segment[1]) + " " + segment[2] + " " +  (pageHeight - segment[3]));
                    break;
                default:
                    break;
            }
            pathIterator.next();
        }
        return pathString.toString();
    }

    /**
     * Casts each element to float, losing precision; a null array throws NullPointerException.
     */
    public static float[] doubleArrayToFloat(double[] doubleArray) {
    	float[] floatArr = new float[ doubleArray.length ];
    	for(int i=0; i < doubleArray.length; ++i) {
    		floatArr[i] = (float)doubleArray[i];
    	}
    	return floatArr;
    }

    /**
     * A null name throws; the sprite starts with an empty tag list.
     */
    public static SWFSprite createDefineSprite(String name) {
        if (name == null) {
            throw new RuntimeException(
                    "Please mention a name for the sprite.");
        }
        final DefineSprite ds = new DefineSprite();
        ds.b = new TagList();
        ds.a = 1; //only one frame.
        ds.F = name;
        return new SWFSprite(ds);
    }

    /**
     * 20 twips per point, so 12.5 points gives 250.0.
     */
    public static double toTwips(double pdfPoints) {
        return pdfPoints * 20.0;
    }

    /**
     * Uses only the scale terms m[0], m[3] and the translation m[4], m[5]; m[1] and m[2] are
     * ignored. The unit square's corners are mapped and normalized, so negative scales still yield
     * left and bottom. Example: {100, 0, 0, -50, 10, 200} maps (0,0) to (10,200) and (1,1) to
     * (110,150), returning {10, 150, 100, 50}.
     */
    public static double[] getImageBBox(final double[] m) {
        ASMatrix matrix = new ASMatrix(m[0],0,0,m[3],m[4], m[5]);
        ASCoordinate cDown = new ASCoordinate(0,0);
        cDown = cDown.transform(matrix);

        ASCoordinate cTop = new ASCoordinate(1,1);
        cTop = cTop.transform(matrix);

        ASRectangle area = null;
        // Checked exceptions from ASRectangle are rethrown unchecked.
        try {
            area = new ASRectangle(cDown, cTop).normalized();
        } catch (PDFInvalidDocumentException e) {
            throw new RuntimeException(e);
        } catch (PDFIOException e) {
            throw new RuntimeException(e);
        } catch (PDFSecurityException e) {
            throw new RuntimeException(e);
        }

        return new double[] {area.left(), area.bottom(), Math.abs(m[0]), Math.abs(m[3])};
    }
}
