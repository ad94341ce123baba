/*
 * Builds the appearance stream of a line annotation. Styling comes from its stroke color, interior
 * color and opacity. The two endpoints are shifted perpendicular to the line by the leader length
 * and offset. Each end that has an arrow-style ending is pulled back along the line by the line
 * width. The generator then strokes the line, adds the endings, and draws the two leader lines.
 * The writer's bounds, grown by 5 on each side, become the rect and the appearance box. Rotation
 * uses the same gate and save/matrix/restore pattern as the other generators.
 */
package com.adobe.pdfjt.services.ap.annot;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASCoordinate;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;

class LineAppearanceGenerator extends AnnotationAppearanceGenerator
{
    protected void generateLineAppearance(PDFAnnotationLine annot)
                    throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException,
                    PDFFontException
    {
        super.generateAppearanceInternal(annot);
        // The style is applied before any save, so it stays in effect after the restore further
        // down.
        this.writer.applyStyle(annot, true,
                    annot.getColor(), annot.getInteriorColor(),
                    annot.getOpacity(), null);
        // The first four numbers are taken as x1, y1, x2, y2.
        double[] lineCoords = annot.getLineCoords();
        ASCoordinate cAR1 = new ASCoordinate(lineCoords[0], lineCoords[1]);
        ASCoordinate cAR2 = new ASCoordinate(lineCoords[2], lineCoords[3]);
        PDFAnnotationRotationEnum sENUM = this.writer.getRotation();
        boolean needsTransform = false;
        PDFRectangle beforeTransformRect = annot.getRect();
        ASMatrix transformMatrix = ASMatrix.createIdentityMatrix();
        if ((sENUM == PDFAnnotationRotationEnum.OnlyAnnotationRotation) ||
                    (sENUM == PDFAnnotationRotationEnum.WithPageRotation))
        {
            if (annot.getRotation() != 0)
            {
                needsTransform = true;
            }
        }
        if (needsTransform)
        {
            double angleRad = Math.toRadians(annot.getRotation());
            transformMatrix = this.applyRotation(angleRad, beforeTransformRect);
            this.writer.contentWriter.write(InstructionFactory.newGSave());
            this.writer.contentWriter.write(InstructionFactory.newConcatMatrix(transformMatrix.geta(),
                        transformMatrix.getb(), transformMatrix.getc(), transformMatrix.getd(),
                        transformMatrix.getx(), transformMatrix.gety()));
        }
        PDFAnnotationLine.LineEnding[] endPtStyles = annot.getLineEnds();
        double signFlip = (double)1;
        double loffset = annot.getLeaderLineOffset();
        double lleng = annot.getLeaderLength();
        // a negative leader length flips the direction of offset and extension
        if (lleng < (double)0)
        {
            loffset *= (double)-1;
            signFlip = (double)-1;
        }
        // The extension follows the same sign flip as the offset, so both point to the same side
        // as the leader length.
        double lExt = annot.getLeaderLineExtend() * signFlip;

        boolean useLeaderLines = false;
        // With all three values zero, no shift is applied and delx, dely, extx and exty stay 0.
        if (lleng != (double)0 || lExt != (double)0 || loffset != (double)0)
        {
            useLeaderLines = true;
        }
        double lineLength = cAR1.distanceTo(cAR2);
        double delx = 0;
        double dely = 0;
        double extx = 0;
        double exty = 0;
        if (useLeaderLines)
        {
            double slopeY = cAR1.y() - cAR2.y(); // change in Y over the given line
            double slopeX = cAR1.x() - cAR2.x(); // change in X over the given line
            // Each value scales the unit perpendicular (slopeY, -slopeX) / length; worked example:
            // from (0,0) to (10,0) with leader length 5, delx = 0 and dely = -(5 * -10 / 10) = 5,
            // one unit step upward times 5.
            double offx = (loffset * slopeY / lineLength);
            double offy = -(loffset * slopeX / lineLength);
            delx = (lleng * slopeY / lineLength);
            dely = -(lleng * slopeX / lineLength);
            extx = (lExt * slopeY / lineLength);
            exty = -(lExt * slopeX / lineLength);
            /*
             * translate line ends to account for LL, LLO and LLE
             */
            cAR1 = cAR1.translate(delx + offx, (double)0);
            cAR1 = cAR1.translate((double)0, dely + offy);
            cAR2 = cAR2.translate(delx + offx, (double)0);
            cAR2 = cAR2.translate((double)0, dely + offy);
        }
        boolean startHasStyle = false;
        boolean endHasStyle = false;
        // Each end is checked separately, so only the ends whose style needs it are pulled back.
        startHasStyle = this.backOffLineForArrowHead(endPtStyles[0]);
        endHasStyle = this.backOffLineForArrowHead(endPtStyles[1]);
        if (startHasStyle || endHasStyle)
        {
            double backoff_x, backoff_y;
            double h = this.writer.lineWidth;  /* line width used as the distance to shift */
            double L = cAR1.distanceTo(cAR2);   /* distance between endpoints */
            // The L > 0 check keeps a zero-length line from dividing by zero.
            if (L > 0)
            {
                // shift each styled end along the line by h / L of its extent
                backoff_x = h * (cAR2.x() - cAR1.x()) / L;
                // Worked example: with h = 1, (0,0) to (10,0), backoff_x = 1 <= 10, so the ends
                // move to (1,0) and (9,0). When x decreases along the line, backoff_x is negative
                // and this test holds only if h >= L.
                if (backoff_x <= (cAR2.x() - cAR1.x()))
                {
                    if (startHasStyle)
                    {
                        cAR1 = cAR1.translate(backoff_x, (double)0);
                    }
                    if (endHasStyle)
                    {
                        cAR2 = cAR2.translate(-backoff_x, (double)0);
                    }
                }
                // The y shift is computed from the already x-shifted ends but with the original L.
                backoff_y = h * (cAR2.y() - cAR1.y()) / L;
                if (backoff_y <= (cAR2.y() - cAR1.y()))
                {
                    if (startHasStyle)
                    {
                        cAR1 = cAR1.translate((double)0, backoff_y);
                    }
                    if (endHasStyle)
                    {
                        cAR2 = cAR2.translate((double)0, -backoff_y);
                    }
                }
            }
        }
        this.writer.moveTo(cAR1.x(), cAR1.y());
        this.writer.lineTo(cAR2.x(), cAR2.y());
        this.writer.paintPath(false, this.writer.hasStrokeColor);
        // The same two-slot array is reused. Slot 0 holds the end that gets the ending and slot 1
        // the point it faces, so the order is swapped for the second end.
        ASCoordinate[] l = new ASCoordinate[2];
        if (endPtStyles[0] != null)
        {
            l[0] = cAR1;
            l[1] = cAR2;
            this.writer.addLineEnding(this.writer.lineWidth, l, endPtStyles[0], false);
        }
        if (endPtStyles[1] != null)
        {
            l[0] = cAR2;
            l[1] = cAR1;
            this.writer.addLineEnding(this.writer.lineWidth, l, endPtStyles[1], false);
        }
        // Leader lines are drawn only for a nonzero length or extension; an offset alone moves the
        // line but draws none.
        if (lleng != (double)0 || lExt != (double)0)
        {
            // Each leader line runs from the shifted end plus the extension back to the end minus
            // delx/dely. Worked example: (0,0), length 5, extension 2 gives (0,7) to (0,0).
            this.writer.moveTo(cAR1.x() + extx, cAR1.y() + exty);
            this.writer.lineTo(cAR1.x() - delx, cAR1.y() - dely);
            this.writer.paintPath(false, this.writer.hasStrokeColor);
            this.writer.moveTo(cAR2.x() + extx, cAR2.y() + exty);
            this.writer.lineTo(cAR2.x() - delx, cAR2.y() - dely);
            this.writer.paintPath(false, this.writer.hasStrokeColor);
        }
        // get the rect around the bounding box grown by 5 in all directions
        ASRectangle rectInset5 = new ASRectangle(this.writer.bounds[0] - 5,
                    this.writer.bounds[1] - 5, this.writer.bounds[2] + 5,
                    this.writer.bounds[3] + 5);
        // writer.bounds is overwritten so later reads of it see the grown box.
        this.writer.bounds = rectInset5.getValues();
        // The rect is built from the grown box, not from writer.getBounds.
        PDFRectangle rect = PDFRectangle.newInstance(
                    annot.getPDFDocument(), rectInset5);
        // The rect is set once here and set again below in both branches.
        this.setRect(annot, rect, null);
        if (needsTransform)
        {
            this.writer.contentWriter.write(InstructionFactory.newGRestore());
            if (sENUM == PDFAnnotationRotationEnum.WithPageRotation)
            {
                // In WithPageRotation mode, the page rotation is subtracted from the stored
                // annotation rotation.
                annot.setRotation(annot.getRotation() - annot.getPage().getRotation().getValue());
            }
            // When rotated, the rect is the crop box, while the grown box is rebuilt and passed as
            // the appearance's bounds along with the crop box.
            this.setRect(annot, annot.getPage().getCropBox(), null);
            rect = PDFRectangle.newInstance(
                        annot.getPDFDocument(), rectInset5);
            this.createAndSetAppearance(annot, rect, annot.getPage().getCropBox());
        }
        else
        {
            rect = PDFRectangle.newInstance(
                        annot.getPDFDocument(), rectInset5);
            this.setRect(annot, rect, null);
            this.createAndSetAppearance(annot, rect);
        }
    }

    @Override
    protected void generateAppearanceInternal(PDFAnnotation annot)
                    throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException,
                    PDFFontException
    {
        // Casts to PDFAnnotationLine without a check, so any other annotation type throws a
        // ClassCastException.
        generateLineAppearance((PDFAnnotationLine) annot);
    }

}
