/*
 * Builds a square annotation's appearance stream. The box comes from the annotation's fringe, with
 * its edges pulled in by half the line width. It is drawn either as a plain rectangle or, for a
 * cloud border with positive intensity, as a ring of arcs around its four corners. Rotation
 * handling matches the polygon generator: a saved, rotated graphics state when the writer's mode
 * allows a non-zero angle, restored after the bounds are read. Then comes a rect reset to the crop
 * box, or to the fringe box and drawn bounds when unrotated. Style must be applied before the
 * inset box is computed, since the box reads the writer's line width.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquare;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderEffects;

import java.util.ArrayList;
import java.util.List;

class SquareAppearanceGenerator extends AnnotationAppearanceGenerator
{
    protected void generateSquareAppearance(
        final PDFAnnotationSquare annotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFFontException
    {
        super.generateAppearanceInternal(annotation);
        // This box serves as the pivot for rotation and, when unrotated, as the rect passed to
        // setRect.
        PDFRectangle squareRect = getRect(annotation, annotation.getFringe());
        final PDFAnnotationRotationEnum rotationType = writer.getRotation();
        boolean isRotated = false;
        ASMatrix rotateMatrix = ASMatrix.createIdentityMatrix();
        if (rotationType == PDFAnnotationRotationEnum.OnlyAnnotationRotation ||
            rotationType == PDFAnnotationRotationEnum.WithPageRotation) {
            // Only the two rotating modes honour a non-zero angle; otherwise the square is drawn
            // unrotated.
            isRotated = annotation.getRotation() != 0;
        }
        if (isRotated) {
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
        final PDFRectangle r = squareRect;
        // Each edge moves in by half the line width, so a stroke centred on the path stays inside
        // the box. E.g. width 2 on [0,0,100,50] gives [1,1,99,49].
        final PDFRectangle r2 =
           PDFRectangle.newInstance(
                 annotation.getPDFDocument(),
                 squareRect.left()+writer.lineWidth/2.0,
                 squareRect.bottom()+writer.lineWidth/2.0,
                 squareRect.right()-writer.lineWidth/2.0,
                 squareRect.top()-writer.lineWidth/2.0);

        final PDFBorderEffects effects = annotation.getBorderEffects();
        final double effectIntensity = (effects == null) ? 0.0 : effects.getIntensity();
        final ASName effectStyle = (effects == null) ? ASName.k_S : effects.getStyle();
        // A missing effects dictionary counts as solid style with intensity 0, so the plain
        // rectangle branch is used.
        if (effectStyle == ASName.k_C && effectIntensity > 0.0) {
            final PDFRectangle cloudRect =
               PDFRectangle.newInstance(
                     annotation.getPDFDocument(),
                     r2.getRectangle());
            final List<ASCoordinate> points = new ArrayList<ASCoordinate>();

            // The five points walk clockwise from top-left and repeat the first corner to close
            // the ring. For [1,1,99,49] they are (1,49),(99,49),(99,1),(1,1),(1,49).
            final ASCoordinate coord0 = new ASCoordinate(r2.left(),r2.top());
            points.add(coord0);

            final ASCoordinate coord1 = new ASCoordinate(cloudRect.right(),coord0.y());
            points.add(coord1);

            final ASCoordinate coord2 = new ASCoordinate(coord1.x(),cloudRect.bottom());
            points.add(coord2);

            final ASCoordinate coord3 = new ASCoordinate(cloudRect.left(),coord2.y());
            points.add(coord3);
            final ASCoordinate coord4 = new ASCoordinate(coord3.x(),cloudRect.top());
            points.add(coord4);
            // The line width is passed unchanged here, even when it is zero, unlike the polygon
            // generator's 0.001 floor.
            final List<AnnotationAppearanceGenerator.Arc> arcs =
                    CloudBorderArcs.computeArcs(effectIntensity,
                            writer.lineWidth, points);

            AnnotationAppearanceGenerator.Arc previousArc = null;
            boolean isFirstArc = true;
            // Each arc is written as two calls sharing a start angle a fixed amount before t2,
            // ending at t1 and then t2. Only the first call of the first arc gets a true last
            // flag.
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

            // The arc chain is closed explicitly before painting; the rectangle branch needs no
            // separate close instruction.
            writer.contentWriter.write(InstructionFactory.newClosePath());
            writer.paintPath(writer.hasFillColor, writer.hasStrokeColor);
        }else {
            writer.addRectangle(r2.getRectangle());
            writer.paintPath(writer.hasFillColor, writer.hasStrokeColor);
        }
        // The drawn bounds, including the stroke, size the appearance form in both branches below.
        PDFRectangle squareFormRect = writer.getBounds(annotation.getPDFDocument());
        if (isRotated) {
            writer.contentWriter.write(InstructionFactory.newGRestore());
            // In page-rotation mode the page rotation is subtracted from the stored angle, e.g.
            // 180 on a page rotated 90 leaves 90.
            if(rotationType == PDFAnnotationRotationEnum.WithPageRotation){
               annotation.setRotation(
                  annotation.getRotation()-
                  annotation.getPage().getRotation().getValue());
            }   
            setRect(annotation,
                    annotation.getPage().getCropBox(), null);
            // When rotated, both the annotation rect and the appearance's extra box are the page
            // crop box.
            createAndSetAppearance(annotation, squareFormRect, annotation.getPage().getCropBox() );
        } else {
            // When unrotated, setRect receives both the fringe box and the drawn bounds.
            setRect(annotation, squareRect, squareFormRect);
            createAndSetAppearance(annotation, squareFormRect);
        }
    }

    /**
     * The cast throws ClassCastException for any other annotation type; the super call in
     * generateSquareAppearance reaches the base implementation, not this override.
     */
    @Override
    protected void generateAppearanceInternal(final PDFAnnotation annotation)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException,
               PDFFontException
    {
        generateSquareAppearance((PDFAnnotationSquare)annotation);
    }
}
