/*
 * Static helpers for annotation dictionaries: they read and write the interior color array under
 * /IC, map a highlight-mode word or letter to the /H name, measure content insets of an annotation
 * rectangle after a matrix transform, rotate flat x/y coordinate arrays by right angles, and box a
 * double array into a list. The methods keep no state between calls; each works only on its
 * arguments and the annotation's dictionary.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFCosUtils;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

import java.util.ArrayList;

class PDFAnnotationUtils
{
    /**
     * Throws on a null annotation, returns null when /IC is absent, and otherwise returns the
     * array's entries as doubles.
     */
    static double[] getInteriorColor(PDFAnnotation annot)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        if (annot == null)
        {
            throw new PDFInvalidDocumentException(
                                  "PDFAnnotation is null");
        }

        CosArray color = annot.getDictionaryArrayValue(ASName.k_IC);
        if (color == null)
        {
            return null;
        }

        return color.getArrayDouble();
    }

    static void setInteriorColor(double colorComponents[],
                                 PDFAnnotation annot)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        if (annot == null)
        {
            throw new PDFInvalidDocumentException("Annotation is null");
        }

        CosArray value = null;

        // A null or zero-length component array builds nothing, so null is handed to
        // setDictionaryArrayValue under /IC.
        if (colorComponents != null && colorComponents.length != 0)
        {
            value = PDFCosUtils.newCosArray(annot.getPDFDocument());
            for (int idx = 0; idx < colorComponents.length; idx++)
            {
                value.addDouble(colorComponents[idx]);
            }
        }

        annot.setDictionaryArrayValue(ASName.k_IC, value);
    }

    static void setHighlightMode(String mode, PDFAnnotation annot)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException
    {
        if (annot == null)
        {
            throw new PDFInvalidDocumentException("Annotation is null");
        }

        // Matching ignores case, and full words and single letters give the same name, so
        // "Outline" and "o" both write O. A null or unrecognized mode writes nothing and leaves
        // any existing /H as it was. The checks are separate ifs, but the strings differ, so at
        // most one fires.
        if (mode != null)
        {
            if (mode.equalsIgnoreCase("push"))
            {
                annot.setDictionaryNameValue(ASName.k_H, "P");
            }
            if (mode.equalsIgnoreCase("outline"))
            {
                annot.setDictionaryNameValue(ASName.k_H, "O");
            }
            if (mode.equalsIgnoreCase("invert"))
            {
                annot.setDictionaryNameValue(ASName.k_H, "I");
            }
            if (mode.equalsIgnoreCase("none"))
            {
                annot.setDictionaryNameValue(ASName.k_H, "N");
            }
            if (mode.equalsIgnoreCase("p"))
            {
                annot.setDictionaryNameValue(ASName.k_H, "P");
            }
            if (mode.equalsIgnoreCase("o"))
            {
                annot.setDictionaryNameValue(ASName.k_H, "O");
            }
            if (mode.equalsIgnoreCase("i"))
            {
                annot.setDictionaryNameValue(ASName.k_H, "I");
            }
            if (mode.equalsIgnoreCase("n"))
            {
                annot.setDictionaryNameValue(ASName.k_H, "N");
            }
        }

    }

    /**
     * Margins and the returned insets share the order left, top, right, bottom. A null margins
     * array returns null. popupAnnot must not be null, since it is dereferenced.
     */
    static double[] computeContentInsets(PDFAnnotation popupAnnot,
                                         ASMatrix matrix,
                                         double lineWidth,
                                         double[] margins)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException
    {
        double[] result = null;

        if (margins != null)
        {
            PDFDocument doc = popupAnnot.getPDFDocument();
            PDFRectangle rect =
                popupAnnot.getRect().normalized(doc);

            // Shrinks the normalized rectangle by the margins; for example, rect 0,0,100,50 with
            // margins {5,10,5,10} gives 5,10,95,40.
            ASRectangle contentRect =
                new ASRectangle(rect.left() + margins[0],
                                rect.bottom() + margins[3],
                                rect.right() - margins[2],
                                rect.top() - margins[1]);

            PDFRectangle committedRect;
            PDFRectangle contentRectMatrixed;

            // Both rectangles go through the same matrix and are normalized again so that left
            // stays below right and bottom below top after a rotation or flip. Insets are
            // therefore measured in transformed space; with the identity matrix the example above
            // yields {5,10,5,10}.
            committedRect =
                PDFRectangle.newInstance(doc, rect.getRectangle().
                                         transform(matrix)).
                        normalized(doc);

            contentRectMatrixed =
                PDFRectangle.newInstance(doc, contentRect.
                                         transform(matrix)).
                        normalized(doc);

            result = new double[4];

            result[0] = contentRectMatrixed.left() - committedRect.left();
            result[1] = committedRect.top() - contentRectMatrixed.top();
            result[2] = committedRect.right() - contentRectMatrixed.right();
            result[3] = contentRectMatrixed.bottom() - committedRect.bottom();
        }

        return result;
    }

    // rotate x/y point pairs by the given angle (0, 90, 180 or 270 degrees)
    static double[] rotatePoints(double[] corners,
                                 double xOffset, double yOffset, int angle)
    {
        // corners holds x,y pairs, so its length must be even or the loops index past the end. An
        // angle other than 0, 90, 180 or 270 returns this zero-filled array, while angle 0 returns
        // the input array itself.
        double[] quadPoints = new double[corners.length];

        switch (angle)
        {
            case 0:
                return corners;

            case 90:
                for (int i = 0; i < corners.length; i += 2)
                {
                    // With xOffset 100, the point (10,20) becomes (80,10).
                    quadPoints[i] = xOffset - corners[i + 1];
                    quadPoints[i + 1] = corners[i];
                }
                break;

            case 270:
                for (int i = 0; i < corners.length; i += 2)
                {
                    // With yOffset 50, the point (10,20) becomes (20,40).
                    quadPoints[i] = corners[i + 1];
                    quadPoints[i + 1] = yOffset - corners[i];
                }
                break;

            case 180:
                for (int i = 0; i < corners.length; i += 2)
                {
                    // With offsets 100 and 50, the point (10,20) becomes (90,30).
                    quadPoints[i] = xOffset - corners[i];
                    quadPoints[i + 1] = yOffset - corners[i + 1];
                }
                break;
        }

        return quadPoints;
    }

    /**
     * Boxes each element in order; a null array throws NullPointerException when its length is
     * read.
     */
    static ArrayList<Double> toDoubleList(double[] array)
    {
        ArrayList<Double> result = new ArrayList<Double>();

        for (int idx = 0; idx < array.length; idx++)
        {
            result.add(Double.valueOf(array[idx]));
        }

        return result;
    }
}
