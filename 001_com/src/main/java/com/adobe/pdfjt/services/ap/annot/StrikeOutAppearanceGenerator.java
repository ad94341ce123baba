/*
 * Builds the appearance stream for a strike-out annotation by stroking one straight line across
 * each quad at 3/7 of its height. Line width is set per quad from that quad's edge between tr and
 * br. When the annotation is rotated, a rotation matrix wraps all the strokes. Afterwards the
 * annotation rectangle and appearance are set from the writer's bounds, or from the page crop box
 * when rotated.
 */
package com.adobe.pdfjt.services.ap.annot;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStrikeOut;

class StrikeOutAppearanceGenerator extends AnnotationAppearanceGenerator
{
    // get baseline points that span the center of the quad, and are at its middle height.
    private ASCoordinate[] getBaselinePoints(final Quad quad)
    {
        // the baseline points are 3/7 up from the bottom of the quadpoints area rectangle
        ASCoordinate[] points =
        {   new ASCoordinate((4.0*quad.bl.x() + 3.0*quad.tl.x()) / 7.0,
                             (4.0*quad.bl.y() + 3.0*quad.tl.y()) / 7.0),
            new ASCoordinate((4.0*quad.br.x() + 3.0*quad.tr.x()) / 7.0,
                             (4.0*quad.br.y() + 3.0*quad.tr.y()) / 7.0) };

        // Each point is weighted 4:3 toward bl and br; bl.y 100 and tl.y 114 give (400 + 342) / 7
        // = 106.
        return points;
    }

    protected void generateStrikeOut(PDFAnnotationStrikeOut annot)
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

        // Either mode qualifies, and a rotation of 0 leaves the strokes unwrapped by any
        // save/restore pair.
        if((rotation == PDFAnnotationRotationEnum.OnlyAnnotationRotation ||
           rotation == PDFAnnotationRotationEnum.WithPageRotation) &&
           annot.getRotation() != 0) {
            isRotatable = true;
            rotationMatrix = applyRotation(Math.toRadians(annot.getRotation()), rect);
        }

        if (isRotatable) {
            // Apply the rotation matrix
            writer.contentWriter.write(InstructionFactory.newGSave());
            writer.contentWriter.write(InstructionFactory.newConcatMatrix(
                        rotationMatrix.geta(),
                        rotationMatrix.getb(),
                        rotationMatrix.getc(),
                        rotationMatrix.getd(),
                        rotationMatrix.getx(),
                        rotationMatrix.gety()));
        }

        // set color and style (stroking)
        writer.applyStyle(annot, true, annot.getColor(), null, annot.getOpacity(), null);

        // write strokes over each quadpoint area.
        double[] allQuads = annot.getQuadPoints();
        int n = allQuads.length;
        ASCoordinate[] basePoints = new ASCoordinate[2];
        // Each pass reads eight numbers; an empty quad-point array draws no lines.
        for (int index=0; index < n; index+=8)
        {
            Quad quad = new Quad(allQuads, index);
            // Width is one sixteenth of the edge's vertical plus horizontal extent, so a 14-unit
            // upright edge gives 0.875. It is stored on writer and also written as an instruction
            // because each quad can need a different width.
            writer.lineWidth = (Math.abs(quad.tr.y()-quad.br.y()) + Math.abs(quad.tr.x()-quad.br.x())) / 16.0;
            writer.contentWriter.write(InstructionFactory.newLineWidth(writer.lineWidth));
            basePoints = getBaselinePoints(quad);
            writer.moveTo(basePoints[0].x(), basePoints[0].y());
            writer.lineTo(basePoints[1].x(), basePoints[1].y());
            // Painting inside the loop gives each quad's line its own width.
            writer.paintPath(false, writer.hasFillColor);

            // These edge points reach writer before its bounds are read after the loop.
            writer.addCurveThrough(quad.bl.x(), quad.bl.y(), quad.tl.x(), quad.tl.y());
            writer.addCurveThrough(quad.tr.x(), quad.tr.y(), quad.br.x(), quad.br.y());
        }

        PDFRectangle newRect = writer.getBounds(annot.getPDFDocument());
        if (isRotatable) {
            // End the save graphics state
            writer.contentWriter.write(InstructionFactory.newGRestore());
        
            // Page rotation is subtracted here, so an annotation rotation of 180 on a page rotated
            // 90 becomes 90.
            if(rotation == PDFAnnotationRotationEnum.WithPageRotation) {
                // remove page rotation if in the mode With page rotation
                annot.setRotation(annot.getRotation() - annot.getPage().getRotation().getValue());
            }  

            // When rotated, the rectangle becomes the whole crop box while newRect still gives the
            // appearance the stroked extent.
            setRect(annot, annot.getPage().getCropBox(),null); 
            createAndSetAppearance(annot, newRect, annot.getPage().getCropBox());

        }
        else {
            setRect(annot, newRect,null); 
            createAndSetAppearance(annot, newRect);
        }
    }

    /**
     * Entry point from the base class; it casts to the strike-out type, so any other annotation
     * type raises ClassCastException.
     */
    @Override
    protected void generateAppearanceInternal(PDFAnnotation annot)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFFontException
    {
        generateStrikeOut((PDFAnnotationStrikeOut)annot);
    }
}
