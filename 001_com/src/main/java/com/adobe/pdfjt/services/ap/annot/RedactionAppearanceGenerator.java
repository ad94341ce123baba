/*
 * Draws a redaction annotation's appearance as a double outline around each quadrilateral in its
 * QuadPoints. A 1.5-wide stroke in the annotation colour is overlaid by a 0.5-wide stroke in its
 * interior colour, with corners pulled toward the quad's centre. The stream is wrapped for opacity
 * with multiply blending and stored as the normal appearance. One form XObject then serves as both
 * the down and rollover appearances. With overlay text, a new form of the filled quads is built
 * with the text form applied onto it and stored as RO. Otherwise the form comes from procureRO.
 */
package com.adobe.pdfjt.services.ap.annot;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearance;
import com.adobe.pdfjt.services.redaction.RedactionOptions;
import com.adobe.pdfjt.services.redaction.impl.RedactionUtils;
import com.adobe.pdfjt.services.xobjhandler.XObjectApplyOptions;
import com.adobe.pdfjt.services.xobjhandler.XObjectUseOptions;

class RedactionAppearanceGenerator extends AnnotationAppearanceGenerator
{
    public void generateRedactionAppearance(
        final PDFAnnotationRedaction annotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFFontException
    {
        super.generateAppearanceInternal(annotation);
        // These are parallel arrays: index 0 pairs the wide stroke with the annotation colour,
        // index 1 the thin stroke with the interior colour. The thin one is painted second, so it
        // lands on top.
        double[] widths = { 1.5, 0.5 };
        double[][] colors = { annotation.getColor(), annotation.getInteriorColor() };
            
        // Inset the path by half of the wider stroke width.
        final double inset = widths[0]/2;
        
        writer.contentWriter.write(
            InstructionFactory.newConcatMatrix(1.0, 0.0, 0.0, 1.0, 0.0, 0.0));
        // Projecting square line cap
        writer.contentWriter.write(InstructionFactory.newLineCapStyle(2));

        // Each quad takes eight numbers, four x,y corners, so the loop steps by 8; an empty array
        // draws nothing.
        final double quadPoints[] = annotation.getQuadPoints();
        final int length = quadPoints.length;
        for (int i = 0; i < length; i += 8) {
            // The centre is the mean of the four corners, e.g. (0,0),(10,0),(10,4),(0,4) give
            // (5,2).
            final double xCenter = (quadPoints[i] +
                                    quadPoints[i+2] +
                                    quadPoints[i+4] +
                                    quadPoints[i+6])*0.25;
            final double yCenter = (quadPoints[i+1] +
                                    quadPoints[i+3] +
                                    quadPoints[i+5] +
                                    quadPoints[i+7])*0.25;
            // Draw the wide stroke, then the thin stroke on top of it.
            for (int j = 0; j < widths.length; j++) {
                // Set color
                writer.setStrokeColor(colors[j]);
                // Set line width
                writer.lineWidth = widths[j];
                writer.contentWriter.write(InstructionFactory.newLineWidth(writer.lineWidth));
                // Move each corner towards the center by the inset
                writer.moveTo(
                  adjustCoordinate(quadPoints[i+0], xCenter, inset),
                  adjustCoordinate(quadPoints[i+1], yCenter, inset));
                writer.lineTo(
                  adjustCoordinate(quadPoints[i+2], xCenter, inset),
                  adjustCoordinate(quadPoints[i+3], yCenter, inset));
                writer.lineTo(
                  adjustCoordinate(quadPoints[i+4], xCenter, inset),
                  adjustCoordinate(quadPoints[i+5], yCenter, inset));
                writer.lineTo(
                  adjustCoordinate(quadPoints[i+6], xCenter, inset),
                  adjustCoordinate(quadPoints[i+7], yCenter, inset));
                // Fill is false, so each quad outline is only stroked, never filled.
                writer.closeAndPaintPath(false, writer.hasStrokeColor);
            }
        }
        // The opacity wrap is applied before the appearance is created, so the normal appearance
        // includes it.
        maybeWrapForOpacity(annotation, annotation.getOpacity(), ASName.k_Multiply);
        createAndSetAppearance(annotation, writer.getBounds(annotation.getPDFDocument()));
        
        // Create the overlay text rollover and down appearances
        final PDFAppearance appearance = annotation.getAppearance();
        // First create the form XObject with the filled rects.
        PDFXObjectForm rolloverFormXObject;
        if (annotation.hasOverlayText()) {
            // Creating the RollOver (rect filled) appearance
            PDFXObjectForm filledRects = RedactionUtils.getObjectForm(
                ASMatrix.createIdentityMatrix(), 
                annotation.getInteriorColor(), annotation.getRect(),
                annotation.getPDFDocument(), quadPoints);
            
            PDFXObjectForm textForm = RedactionUtils.getObjectFormForText(annotation, 
                annotation.getUnrotatedRedactionAreaBBox(), annotation.getPDFDocument(), 
                new RedactionOptions(null));
            
            XObjectApplyOptions options = new XObjectApplyOptions();
            XObjectUseOptions useOptions = new XObjectUseOptions();
            ASMatrix matrix = ASMatrix.createIdentityMatrix();
            // Rotate
            matrix = matrix.rotate(annotation.getAverageQuadRotationAngle());
            // Translate
            matrix = matrix.translate(quadPoints[0], quadPoints[1]);
            options.applyXObjectForm(filledRects, textForm, useOptions, 
                                     matrix );
        
            annotation.setRO(filledRects);
            rolloverFormXObject = filledRects;
        } else {
            rolloverFormXObject = annotation.procureRO(); 
        }
        // Down and rollover share the same form object, so any later change to it shows in both
        // states.
        appearance.setDownAppearance(rolloverFormXObject);
        appearance.setRolloverAppearance(rolloverFormXObject);
    }
    
    /**
     * Pulls a coordinate toward the centre by the inset; coordinates within 0.1 of the centre stay
     * put. E.g. centre 5, inset 0.75: 0 gives 0.75, 10 gives 9.25, 5.05 is unchanged.
     */
    private double adjustCoordinate(double iOriginalCoord, double iCenter,
        double iInset)
    {
        final double position = iOriginalCoord - iCenter;
        if (position > -0.1 && position < 0.1) {
            return iOriginalCoord;
        } else if (position < 0.0) {
            return iOriginalCoord + iInset;
        } else {
            return iOriginalCoord - iInset;
        }
    }        

    @Override
    public void generateAppearanceInternal(final PDFAnnotation annotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFFontException
    {
        // The cast throws ClassCastException for any other annotation type; the super call inside
        // the generator reaches the base implementation, avoiding recursion.
        generateRedactionAppearance((PDFAnnotationRedaction)annotation);
    }
}
