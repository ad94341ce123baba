/*
 * Builds the appearance stream of a highlight annotation from its quad points. After the base
 * class's setup, each group of eight quad-point numbers becomes one filled shape in the
 * annotation's color. A rotation matrix is applied only when the writer's rotation mode is
 * OnlyAnnotationRotation or WithPageRotation and the annotation's rotation is nonzero. In that
 * case the drawing sits inside a save/restore pair that also carries the opacity and multiply
 * blend. Otherwise maybeWrapForOpacity adds them afterwards. The finished content becomes the
 * appearance, boxed by the page crop box when rotated and by the writer's tracked bounds when not.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationHighlight;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;

/**
 * Its generateAppearanceInternal override casts the annotation to PDFAnnotationHighlight, so any
 * other annotation type fails there with a ClassCastException.
 */
class HighlightAppearanceGenerator extends AnnotationAppearanceGenerator
{
    public void generateHighlightAppearance(PDFAnnotationHighlight annot)
                    throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException,
                    PDFFontException
    {

        // The base class's preparation runs before anything is written, so all later writer calls
        // build on whatever state it leaves.
        super.generateAppearanceInternal(annot);

        double[] colorAry = annot.getColor();
        PDFAnnotationRotationEnum sENUM = this.writer.getRotation();
        boolean needsTransform = false;
        PDFRectangle beforeTransformRect = annot.getRect();
        ASMatrix transformMatrix = ASMatrix.createIdentityMatrix();
        // Other rotation modes, and a rotation of 0, leave needsTransform false and the quads are
        // drawn in unrotated page space.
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
            // The matrix is built from the annotation's rect as read before drawing, together with
            // the rotation converted from degrees to radians.
            transformMatrix = this.applyRotation(angleRad, beforeTransformRect);
            // The save comes before the matrix, so the restore below undoes both the rotation and
            // the style set next.
            this.writer.contentWriter.write(InstructionFactory.newGSave());
            this.writer.contentWriter.write(InstructionFactory.newConcatMatrix(transformMatrix.geta(),
                        transformMatrix.getb(), transformMatrix.getc(), transformMatrix.getd(),
                        transformMatrix.getx(), transformMatrix.gety()));
            this.writer.applyStyle(annot, false, null, null, annot.getOpacity(), ASName.k_Multiply);
        }
        this.writer.setFillColor(colorAry);
        double[] quadPtAry = annot.getQuadPoints();
        // Each quad uses eight numbers, so j advances by 8; an empty quad-point array draws
        // nothing and leaves only the bounds.
        for (int j = 0, n = quadPtAry.length; j < n; j += 8)
        {
            Quad quad = new Quad(quadPtAry, j);
            // line width derived from the size of the quad's right edge
            this.writer.lineWidth = (Math.abs(quad.tr.y() - quad.br.y()) +
                        Math.abs(quad.tr.x() - quad.br.x()))/(2.0 * 8.0);
            // Worked example: with tr = (100, 20) and br = (100, 10), the width is (10 + 0) / 16 =
            // 0.625, so taller quads get thicker lines.
            this.writer.contentWriter.write(InstructionFactory.newLineWidth(writer.lineWidth));
            // The outline visits the corners in the order bl, tl, bl, tr, br, tr, with each
            // addCurveTo given the two endpoints of one side edge.
            this.writer.moveTo(quad.bl.x(), quad.bl.y());
            this.writer.addCurveTo(quad.tl.x(), quad.tl.y(), quad.bl.x(), quad.bl.y());
            this.writer.lineTo(quad.tr.x(), quad.tr.y());
            this.writer.addCurveTo(quad.br.x(), quad.br.y(), quad.tr.x(), quad.tr.y());
            // The path is only filled, never stroked, and the fill happens only when the writer
            // reports a fill color.
            this.writer.paintPath(this.writer.hasFillColor, false);
        }

        if (needsTransform)
        {
            this.writer.contentWriter.write(InstructionFactory.newGRestore());
        }
        Number alpha = annot.getOpacity();
        // Opacity and the multiply blend are wrapped around the content only when no rotation was
        // applied; a rotated appearance sets them in its saved graphics state above, since a
        // wrapping form's box, taken from the unrotated bounds, would clip the rotated quads.
        if (!needsTransform)
        {
            maybeWrapForOpacity(annot, alpha, ASName.k_Multiply);
        }
        if (needsTransform)
        {
            // A rotated appearance is boxed by the page crop box rather than the tracked bounds.
            PDFRectangle rect = annot.getPage().getCropBox();
            createAndSetAppearance(annot, rect);
        }
        else
        {
            PDFRectangle rect = this.writer.getBounds(annot.getPDFDocument());
            createAndSetAppearance(annot, rect);
        }
    }

    @Override
    public void generateAppearanceInternal(PDFAnnotation annot)
                    throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException,
                    PDFFontException
    {
        // Casts without checking; see the class comment.
        generateHighlightAppearance((PDFAnnotationHighlight) annot);
    }

}
