/*
 * Builds the appearance stream for a squiggly text-markup annotation. For each group of eight
 * quad-point numbers it finds a baseline near the bottom of the quad and maps that baseline into a
 * local space where it lies flat. There it fills a 12-unit-high band with a tiled zigzag pattern
 * in the annotation's colour. Each band is captured in its own form XObject and placed into the
 * main writer under the inverse of that local transform. The tiling pattern is built once and
 * cached in tilePattern. After all quads, the annotation rectangle and appearance are set from the
 * collected bounds, or from the page crop box when a rotation is applied.
 */
package com.adobe.pdfjt.services.ap.annot;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpacePattern;
import com.adobe.pdfjt.pdf.graphics.patterns.PDFPatternTiling;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquiggly;

import java.io.IOException;
import java.io.InputStream;

class SquigglyAppearanceGenerator extends AnnotationAppearanceGenerator
{
    /**
     * Shared by every quad; null until ensurePattern first builds it, then kept for the life of
     * this generator.
     */
    private PDFPatternTiling tilePattern = null;

    private ASCoordinate[] getBaselinePoints(final Quad quad)
    {
        // the baseline points are 1/56 up from the bottom of the quadpoints area rectangle
        ASCoordinate[] points =
        {   new ASCoordinate((55.0*quad.bl.x() + 1.0*quad.tl.x()) / 56.0,
                             (55.0*quad.bl.y() + 1.0*quad.tl.y()) / 56.0),
            new ASCoordinate((55.0*quad.br.x() + 1.0*quad.tr.x()) / 56.0,
                             (55.0*quad.br.y() + 1.0*quad.tr.y()) / 56.0) };
        // Each point is weighted 55:1 toward bl and br; for example bl.y 100 and tl.y 156 give a
        // left y of (5500 + 156) / 56 = 101.
        return points;
    }

    protected void generateSquiggly(PDFAnnotationSquiggly annot)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFFontException
    {
        // Runs first; every step below writes through writer.
        super.generateAppearanceInternal(annot);

        // Rotation applies only when the mode supports it and the annotation is rotated
        PDFAnnotationRotationEnum rotation = writer.getRotation();
        boolean isRotatable = false;
        PDFRectangle rect = annot.getRect();
        ASMatrix rotationMatrix = ASMatrix.createIdentityMatrix();

        // Either mode qualifies, and a rotation of 0 skips the matrix so no save/restore pair
        // wraps the drawing.
        if((rotation == PDFAnnotationRotationEnum.OnlyAnnotationRotation ||
           rotation == PDFAnnotationRotationEnum.WithPageRotation) &&
           annot.getRotation() != 0) {
            isRotatable = true;
            rotationMatrix = applyRotation(Math.toRadians(annot.getRotation()), rect);
        }

        if (isRotatable) {
            // Apply the rotation matrix
            writer.contentWriter.write(InstructionFactory.newGSave());
            // Everything drawn until the matching restore after the loop passes through this
            // rotation matrix.
            writer.contentWriter.write(InstructionFactory.newConcatMatrix(
                        rotationMatrix.geta(),
                        rotationMatrix.getb(),
                        rotationMatrix.getc(),
                        rotationMatrix.getd(),
                        rotationMatrix.getx(),
                        rotationMatrix.gety()));
        }

        // get annotation color to be used for the pattern
        double[] c = annot.getColor();

        // set color and style (stroking)
        writer.applyStyle(annot, true, null, null, annot.getOpacity(), null);

        // write strokes over each quadpoint area.
        double[] allQuads = annot.getQuadPoints();
        PDFRectangle bbox = null;
        int n = allQuads.length;
        PDFXObjectForm oForm = null;

        // Each pass consumes eight numbers starting at index; an empty quad-point array draws
        // nothing.
        for (int index=0; index < n; index+=8)
        {
            Quad quad = new Quad(allQuads, index);
            ASCoordinate[] basePoints = getBaselinePoints(quad);
            
            // Squiggle size comes from the edge between tr and br, summing its vertical and
            // horizontal extents so both upright and sideways quads give a size. For tr (200,112)
            // and br (200,100), h = 12 / 16 = 0.75.
            double h = (Math.abs(quad.tr.y()-quad.br.y()) + Math.abs(quad.tr.x()-quad.br.x())) / 16.0;
            
            // create the transform used for the pattern
            ASMatrix m = ASMatrix.createIdentityMatrix();
            // m combines a shift by the negated first base point, a rotation by minus the baseline
            // angle so the baseline lies flat, and a scale.
            m = m.translate(-basePoints[0].x(), -basePoints[0].y());
            double rot = Math.atan2(basePoints[1].y() - basePoints[0].y(), basePoints[1].x() - basePoints[0].x());
            ASMatrix r = new ASMatrix(Math.cos(-rot), Math.sin(-rot), -Math.sin(-rot), Math.cos(-rot), 0.0, 0.0);
            m = m.concat(r);
 
            // Skipped when that edge has zero length, which would divide by zero; with h = 0.75
            // the factors are about 3.33 and 6.
            if (h != 0.0) 
                m = m.scale(2.5/h, 4.5/h);

            ASCoordinate[] basePointsTransformed = new ASCoordinate[2];

            // The base points are mapped into m's space to place the band, and invM is written as
            // the current matrix so the band lands back on the page along the slanted baseline.
            ASMatrix invM = m.getInverse();
            basePointsTransformed[0] = basePoints[0].transform(m);
            basePointsTransformed[1] = basePoints[1].transform(m);

            // draw the squiggles in a new OForm

            writer.contentWriter.write(InstructionFactory.newGSave());

            // Confined to this save/restore, so the transform does not carry over to the next quad
            // or to the edge calls below.
            writer.contentWriter.write(
                InstructionFactory.newConcatMatrix(
                        invM.geta(),
                        invM.getb(),
                        invM.getc(),
                        invM.getd(),
                        invM.getx(),
                        invM.gety()));

            // A separate writer per quad collects the band so it can be wrapped as its own form.
            AnnotAPWriter w2 = new AnnotAPWriter(annot);

            PDFColorSpacePattern pat = PDFColorSpacePattern.newInstance(annot.getPDFDocument());
            // Base colour space follows the colour's component count: 3 is RGB, 4 is CMYK, and any
            // other length falls back to gray.
            switch (c.length) 
            {
                case 3: pat.setPatternColorSpaceName(ASName.k_DeviceRGB);  break;
                case 4: pat.setPatternColorSpaceName(ASName.k_DeviceCMYK); break;
                default: pat.setPatternColorSpaceName(ASName.k_DeviceGray); break;
            }

            w2.contentWriter.write(pat, true);
             
            ensurePattern(annot.getPDFDocument());
            // The tile sets no colour of its own, so c supplies the colour the zigzag is painted
            // in.
            w2.contentWriter.write(tilePattern, true, c);
            // The band runs along x from the first to the second transformed base point and is 12
            // units tall, matching the pattern cell height.
            w2.addRectangle(new ASRectangle(
                                basePointsTransformed[0].x(), 
                                basePointsTransformed[0].y(),
                                basePointsTransformed[1].x(), 
                                basePointsTransformed[0].y() + 12.0));    
            w2.paintPath(true, false);
            // The form's box is the extent of what w2 drew, so each quad's form is sized to its
            // own band.
            bbox = w2.getBounds(annot.getPDFDocument());
            oForm = w2.toFormXObject(annot.getPDFDocument(), bbox);
            writer.contentWriter.write(oForm);
            writer.contentWriter.write(InstructionFactory.newGRestore());

            // These edge points go to writer before its bounds are read after the loop.
            writer.addCurveThrough(quad.bl.x(), quad.bl.y(), quad.tl.x(), quad.tl.y());
            writer.addCurveThrough(quad.tr.x(), quad.tr.y(), quad.br.x(), quad.br.y());
        }

        PDFRectangle newRect = writer.getBounds(annot.getPDFDocument());
        if (isRotatable) {
            // End the save graphics state
            writer.contentWriter.write(InstructionFactory.newGRestore());
        
            // Page rotation is subtracted here; an annotation rotation of 90 on a page rotated 90
            // is stored as 0.
            if(rotation == PDFAnnotationRotationEnum.WithPageRotation) {
                // remove page rotation if in the mode With page rotation
                annot.setRotation(annot.getRotation() - annot.getPage().getRotation().getValue());
            }  

            // With rotation the rectangle becomes the whole crop box, while newRect still gives
            // the appearance the drawn extent.
            setRect(annot, annot.getPage().getCropBox(),null); 
            createAndSetAppearance(annot, newRect, annot.getPage().getCropBox());

        }
        else {
            setRect(annot, newRect,null); 
            createAndSetAppearance(annot, newRect);
        }
    }

    /**
     * Builds the tiling pattern on the first call and returns at once afterwards, so the document
     * passed on later calls is not used.
     */
    private void ensurePattern(PDFDocument pdf)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {

        if (tilePattern != null)
            return;

        // Cell is 10 by 12, with steps of 10 across and 13 up, so zigzags meet side by side with a
        // 1-unit gap between rows.
        tilePattern =  PDFPatternTiling.newInstance(
            pdf, 
            PDFRectangle.newInstance(pdf, 0.0, 0.0, 10.0, 12.0), 
            PDFResources.newInstance(pdf), 
            2, 
            3, 
            10.0, 
            13.0);
        
        ContentWriter writer = ContentWriter.newInstance(pdf);
        writer.write(InstructionFactory.newGSave());
        writer.write(InstructionFactory.newFlatness(1.0));
        writer.write(InstructionFactory.newLineCapStyle(1));
        writer.write(InstructionFactory.newLineJoin(1));
        writer.write(InstructionFactory.newLineWidth(1.0));
        writer.write(InstructionFactory.newMiterLimit(10.0));
        // One zigzag per cell, from (0,1) up to (5,11) and down to (10,1), drawn with round caps
        // and joins at width 1.
        writer.write(InstructionFactory.newMoveTo(0.0, 1.0));
        writer.write(InstructionFactory.newLineTo(5.0, 11.0));
        writer.write(InstructionFactory.newLineTo(10.0, 1.0));
        writer.write(InstructionFactory.newStrokePath());
        writer.write(InstructionFactory.newGRestore());
         
        InputByteStream data = null;
        InputStream  is = null;
        try 
        {
            // Closing writer yields the content stream that becomes the pattern's data.
            data = writer.close().getContentStream();
            is = data.toInputStream();
            tilePattern.setStreamData(is);
        }
        catch (IOException x)
        {
            throw new PDFIOException(x);
        }
        finally 
        {
            // The nested finally closes data even if closing is throws; any IOException is
            // rethrown as PDFIOException.
            try
            {
                try
                {
                    if(is != null)
                        is.close();
                }
                finally 
                {
                    if (data != null)
                        data.close();
                }
            }
            catch (IOException x)
            {
                throw new PDFIOException(x);
            }
        }
    }

    /**
     * Entry point from the base class; it casts to the squiggly type, so any other annotation type
     * raises ClassCastException.
     */
    @Override
    protected void generateAppearanceInternal(PDFAnnotation annot)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFFontException
    {
        generateSquiggly((PDFAnnotationSquiggly)annot);
    }
}
