/*
 * Builds the appearance stream for a circle annotation. drawCircle runs the base-class step and
 * sets the stroke, fill and opacity. It draws either a plain ellipse, inset by half the line
 * width, or, when the border effect is cloudy, a chain of arc pairs from CloudBorderArcs around
 * the same inset ellipse. When the annotation is rotated, drawing happens inside a GSave/GRestore
 * pair and the crop box becomes the rectangle; otherwise the drawn bounds do.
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
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCircle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderEffects;

class CircleAppearanceGenerator extends AnnotationAppearanceGenerator
{
    public void drawCircle(PDFAnnotationCircle circle)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        super.generateAppearanceInternal(circle);
        PDFRectangle rect = super.getRect(circle, circle.getFringe());
        PDFAnnotationRotationEnum rotationMode = super.writer.getRotation();
        boolean rotate = false;
        ASMatrix matrix = ASMatrix.createIdentityMatrix();
        // Rotation is used only in the two rotation modes, and only when the circle's angle is not
        // 0.
        if(rotationMode == PDFAnnotationRotationEnum.OnlyAnnotationRotation || rotationMode == PDFAnnotationRotationEnum.WithPageRotation)
            if(circle.getRotation() != 0)
                rotate = true;
        if(rotate)
        {
            matrix = applyRotation(Math.toRadians(circle.getRotation()), rect);
            super.writer.contentWriter.write(InstructionFactory.newGSave());
            super.writer.contentWriter.write(InstructionFactory.newConcatMatrix(matrix.geta(), matrix.getb(), matrix.getc(), matrix.getd(), matrix.getx(), matrix.gety()));
        }
        // The inset below reads writer.lineWidth, so it must follow applyStyle, e.g. rect
        // 0,0,100,50 with width 2 gives 1,1,99,49.
        super.writer.applyStyle(circle, true, circle.getColor(), circle.getInteriorColor(), circle.getOpacity(), null);
        // Inset by half the line width so the stroke stays inside the annotation rectangle
        PDFRectangle insetRect = PDFRectangle.newInstance(circle.getPDFDocument(), rect.left() + super.writer.lineWidth / 2D, rect.bottom() + super.writer.lineWidth / 2D, rect.right() - super.writer.lineWidth / 2D, rect.top() - super.writer.lineWidth / 2D);
        PDFBorderEffects borderEffects = circle.getBorderEffects();
        double intensity = 0.0D;
        if(borderEffects != null)
            intensity = borderEffects.getIntensity();
        // Without border effects the intensity stays 0 and the style stays S, so a plain ellipse
        // is drawn.
        ASName style = ASName.k_S;
        if(borderEffects != null)
            style = borderEffects.getStyle();
        int arcCount = 0;
        // Only style C with a positive intensity produces a cloud; the perimeter uses the full
        // rect, not the inset one.
        if(style == ASName.k_C && intensity > 0.0D)
        {
            double radiusY = rect.height() / 2D;
            double radiusX = rect.width() / 2D;
            // Approximate ellipse perimeter (Ramanujan)
            double perimeter = 3.1415926535897931D * (3D * (radiusY + radiusX) - Math.sqrt((3D * radiusY + radiusX) * (radiusY + 3D * radiusX)));
            arcCount = CloudBorderArcs.countArcs(intensity, perimeter, super.writer.lineWidth);
        }
        // Fewer than two arcs falls back to the plain ellipse.
        if(arcCount < 2)
        {
            super.writer.addEllipse(insetRect.left(), insetRect.bottom(), insetRect.width(), insetRect.height());
            super.writer.paintPath(super.writer.hasStrokeColor, super.writer.hasFillColor);
        } else
        {
            double centerX = (insetRect.left() + insetRect.right()) / 2D;
            double centerY = (insetRect.bottom() + insetRect.top()) / 2D;
            boolean first = true;
            double halfWidth = (insetRect.right() - insetRect.left()) / 2D;
            double halfHeight = (insetRect.top() - insetRect.bottom()) / 2D;
            // The arcs are centred on the origin, so centerX and centerY are added to place them.
            for(AnnotationAppearanceGenerator.Arc arc : CloudBorderArcs.createEllipseArcs(halfWidth, halfHeight, arcCount, 0.6D))
            {
                // Each arc is drawn in two addArc calls that both start at t2 − π/8, one ending at
                // t1 and the other at t2, with different boolean flags; first is true only on the
                // loop's first call.
                super.writer.addArc(arc.m_center.x() + centerX, arc.m_center.y() + centerY, arc.m_radius, arc.t2 - 3.1415926535897931D / 8D, arc.t1, true, first);
                super.writer.addArc(arc.m_center.x() + centerX, arc.m_center.y() + centerY, arc.m_radius, arc.t2 - 3.1415926535897931D / 8D, arc.t2, false, false);
                first = false;
            }

            // The chained arcs are closed before the single paint call, so fill and stroke treat
            // them as one outline.
            super.writer.contentWriter.write(InstructionFactory.newClosePath());
            super.writer.paintPath(super.writer.hasStrokeColor, super.writer.hasFillColor);
        }
        PDFRectangle bounds = super.writer.getBounds(circle.getPDFDocument());
        if(rotate)
        {
            super.writer.contentWriter.write(InstructionFactory.newGRestore());
            // Takes the page rotation off the stored angle, then uses the crop box as the
            // rectangle and as the appearance box.
            if(rotationMode == PDFAnnotationRotationEnum.WithPageRotation)
                circle.setRotation(circle.getRotation() - circle.getPage().getRotation().getValue());
            super.setRect(circle, circle.getPage().getCropBox(), null);
            createAndSetAppearance(circle, bounds, circle.getPage().getCropBox());
        } else
        {
            // Without rotation the drawn bounds are passed with rect to decide the new rectangle.
            super.setRect(circle, rect, bounds);
            createAndSetAppearance(circle, bounds);
        }
    }

    @Override
    public void generateAppearanceInternal(PDFAnnotation pdfannotation)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        // Any annotation that is not a circle fails this cast with ClassCastException.
        drawCircle((PDFAnnotationCircle)pdfannotation);
    }
}
