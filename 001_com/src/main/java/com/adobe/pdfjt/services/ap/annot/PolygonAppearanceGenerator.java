/*
 * Builds a polygon annotation's appearance stream from its flat vertex list. The inherited writer
 * carries the path, line width and colour flags from step to step. After the base setup, drawing
 * may be wrapped in a saved graphics state that is rotated by the annotation's own angle. Stroke
 * and fill style are then applied. The vertices are drawn as straight segments, or as a chain of
 * arcs when the border effect is a cloud with positive intensity. The painted bounds become the
 * form's box, and the annotation rectangle is reset either to those bounds or, when rotated, to
 * the page crop box.
 */
package com.adobe.pdfjt.services.ap.annot;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolygon;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderEffects;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFVertices;

import java.util.ArrayList;
import java.util.List;

class PolygonAppearanceGenerator extends AnnotationAppearanceGenerator
{
    protected void generatePolygonAppearance(
        final PDFAnnotationPolygon annotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFFontException
    {
        super.generateAppearanceInternal(annotation);
        final PDFAnnotationRotationEnum rotationType = writer.getRotation();
        boolean isRotated = false;
        PDFRectangle squareRect = annotation.getRect();
        ASMatrix rotateMatrix = ASMatrix.createIdentityMatrix();
        // A non-zero annotation rotation only takes effect when the writer's mode is one of these
        // two rotating modes; with any other mode the drawing stays unrotated.
        if (rotationType == PDFAnnotationRotationEnum.OnlyAnnotationRotation ||
            rotationType == PDFAnnotationRotationEnum.WithPageRotation) {
            isRotated = annotation.getRotation() != 0;
        }
        if (isRotated) {
            // The matrix is built around the annotation rectangle and concatenated inside a saved
            // graphics state, so it affects only this drawing; the matching restore comes after
            // the bounds are read.
            rotateMatrix = applyRotation(Math.toRadians(annotation.getRotation()), squareRect);
            writer.contentWriter.write(InstructionFactory.newGSave());
            writer.contentWriter.write(
                InstructionFactory.newConcatMatrix(rotateMatrix.geta(),
                                                   rotateMatrix.getb(),
                                                   rotateMatrix.getc(),
                                                   rotateMatrix.getd(),
                                                   rotateMatrix.getx(),
                                                   rotateMatrix.gety()
                                                   ));
        }
        writer.applyStyle(annotation, true, annotation.getColor(),
                 annotation.getInteriorColor(),
                 annotation.getOpacity(), null);
        final PDFBorderEffects effects = annotation.getBorderEffects();
        // With no border effects dictionary, intensity is 0 and the style is solid, so the
        // straight-segment branch is taken.
        final double effectIntensity = (effects == null) ? 0.0 : effects.getIntensity();
        final boolean createCloud = ((effects == null) ? ASName.k_S : effects.getStyle()) == ASName.k_C;

        PDFVertices vertices = annotation.getVertices();
        // With fewer than two numbers there is not even one point, so no path is painted, but an
        // appearance is still created from the writer's bounds.
        if (vertices.size() >= 2) {
            // Need to close polygon path
            if (createCloud && effectIntensity > 0.0) {
                final List<ASCoordinate> points = new ArrayList<ASCoordinate>();
                // Consecutive pairs become coordinates, e.g. [10,20,30,40] gives (10,20) and
                // (30,40).
                for (int i = 0; i < vertices.size(); i+=2) {
                    points.add(
                        new ASCoordinate(vertices.get(i).doubleValue(),
                                         vertices.get(i+1).doubleValue()));
                }
                // A zero line width is replaced by 0.001 before being passed to the arc
                // computation; the square generator passes its width unchanged.
                final List<AnnotationAppearanceGenerator.Arc> arcs =
                    CloudBorderArcs.computeArcs(effectIntensity,
                        (writer.lineWidth==0.0) ? 0.001 : writer.lineWidth, points);
                AnnotationAppearanceGenerator.Arc previousArc = null;
                boolean isFirstArc = true;
                // Each arc is emitted as two calls sharing a start angle a fixed amount before t2:
                // the first runs to t1 and the second to t2. isFirstArc is true only on the very
                // first call.
                for (final AnnotationAppearanceGenerator.Arc currentArc : arcs) {
                    writer.addArc(currentArc.m_center.x(),
                        currentArc.m_center.y(), currentArc.m_radius,
                        currentArc.t2 - 0.39269908169872414, currentArc.t1, true, isFirstArc);
                        // bezier point
                    writer.addArc(currentArc.m_center.x(),
                        currentArc.m_center.y(), currentArc.m_radius,
                        currentArc.t2 - 0.39269908169872414, currentArc.t2, false, false);
                    isFirstArc = false;
                }
            } else {
                writer.moveTo(vertices.get(0).doubleValue(),
                              vertices.get(1).doubleValue());
                for (int i = 2; i < vertices.size(); i+=2) {
                        writer.lineTo(vertices.get(i).doubleValue(),
                                       vertices.get(i+1).doubleValue());
                }
            }
            // Closing joins the last point back to the first in both branches before the path is
            // filled and/or stroked per the writer's colour flags.
            writer.contentWriter.write(InstructionFactory.newClosePath());
            writer.paintPath(writer.hasFillColor, writer.hasStrokeColor);
        }
        PDFRectangle polyRect = writer.getBounds(annotation.getPDFDocument());
        if (isRotated) {
            writer.contentWriter.write(InstructionFactory.newGRestore());
            // In page-rotation mode the page's rotation is subtracted from the stored angle, e.g.
            // 90 on a page rotated 90 becomes 0.
            if(rotationType == PDFAnnotationRotationEnum.WithPageRotation){
               annotation.setRotation(
                  annotation.getRotation()-
                  annotation.getPage().getRotation().getValue());
             }   
               // When rotated, the rect becomes the page crop box and the crop box is also handed
               // to the appearance, instead of the drawn bounds used below.
               setRect(annotation, annotation.getPage().getCropBox(), null);
            createAndSetAppearance(annotation, polyRect, annotation.getPage().getCropBox() );
        } else {
            setRect(annotation, polyRect, null);
            createAndSetAppearance(annotation, polyRect);
        }
    }

    /**
     * Entry point from the base class. The cast throws ClassCastException for any other annotation
     * type. The super call inside generatePolygonAppearance reaches the base implementation, not
     * this override, so there is no recursion.
     */
    @Override
    protected void generateAppearanceInternal(final PDFAnnotation annotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFFontException
    {
        generatePolygonAppearance((PDFAnnotationPolygon)annotation);
    }
}
