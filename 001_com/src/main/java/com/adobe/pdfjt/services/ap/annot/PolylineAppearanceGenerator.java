/*
 * Builds the appearance stream of a polyline annotation. It strokes one path through its vertices
 * using the stroke color, interior color and opacity set by applyStyle. It then adds the start and
 * end line endings, each oriented along its outermost segment. Drawing happens only when the
 * vertex array holds more than three numbers, and an odd count throws before anything is drawn.
 * Rotation follows the same gate and save/matrix/restore pattern as the other generators. The
 * writer's bounds become the appearance box, and the rect becomes the page crop box when rotated.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolyline;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFVertices;

class PolylineAppearanceGenerator extends AnnotationAppearanceGenerator
{
    protected void generatePolylineAppearance(PDFAnnotationPolyline annot)
                    throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException,
                    PDFFontException
    {
        // The base preparation runs first, so later writer calls build on the state it leaves.
        super.generateAppearanceInternal(annot);
        PDFAnnotationRotationEnum sENUM = this.writer.getRotation();
        boolean needsTransform = false;
        PDFRectangle beforeTransformRect = annot.getRect();
        ASMatrix transformMatrix = ASMatrix.createIdentityMatrix();
        // Only these two rotation modes combined with a nonzero annotation rotation trigger the
        // matrix.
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
            // The save precedes the matrix so the restore below removes the rotation.
            this.writer.contentWriter.write(InstructionFactory.newGSave());
            this.writer.contentWriter.write(InstructionFactory.newConcatMatrix(transformMatrix.geta(),
                        transformMatrix.getb(), transformMatrix.getc(), transformMatrix.getd(),
                        transformMatrix.getx(), transformMatrix.gety()));
        }
        // The style is applied after the save, inside the saved state, so the restore below also
        // drops it.
        this.writer.applyStyle(annot, true,
                    annot.getColor(), annot.getInteriorColor(),
                    annot.getOpacity(), null);
        PDFVertices vertices = annot.getVertices();
        int verticesCount = vertices.size();
        // The count is of numbers, so drawing needs at least two points; with three or fewer
        // numbers the appearance is built from the bounds alone.
        if (verticesCount > 3)
        {
            // first and last segments, each pointing away from its end, for the line endings
            ASCoordinate[] l = new ASCoordinate[2];
            ASCoordinate[] vec = new ASCoordinate[2];
            ASCoordinate cAR1;
            // The odd-count check runs before any vertex is read, so a malformed array throws
            // PDFInvalidDocumentException instead of reading past the end.
            if ((verticesCount & 1) != 0)
            {
                throw new PDFInvalidDocumentException(
                            "Polyline annotation has odd number of vertices.");
            }
            // The first ending uses vertex 0 as its point and vertex 1 as its direction.
            l[0] = new ASCoordinate(
                        vertices.get(0).doubleValue(), vertices.get(1).doubleValue());
            l[1] = new ASCoordinate(
                        vertices.get(2).doubleValue(), vertices.get(3).doubleValue());
            // The second ending uses the last vertex facing the one before it; with exactly two
            // points, l and vec hold the same points in opposite order.
            vec[0] = new ASCoordinate(
                        vertices.get(verticesCount - 2).doubleValue(), vertices.get(verticesCount - 1).doubleValue());
            vec[1] = new ASCoordinate(
                        vertices.get(verticesCount - 4).doubleValue(), vertices.get(verticesCount - 3).doubleValue());
            // Vertices are read as x,y pairs; the first starts the path and each later pair adds a
            // straight segment.
            for (int i = 0; i < verticesCount; i += 2)
            {
                cAR1 =
                    new ASCoordinate(vertices.get(i).doubleValue(), vertices.get(i + 1).doubleValue());
                if (i > 0)
                {
                    this.writer.lineTo(cAR1.x(), cAR1.y());
                }
                else
                {
                    this.writer.moveTo(cAR1.x(), cAR1.y());
                }
            }
            // Strokes only, and only when the writer reports a stroke color; the path is never
            // filled.
            this.writer.paintPath(false, this.writer.hasStrokeColor);
            PDFAnnotationLine.LineEnding[] lineEnds = annot.getLineEnds();
            // Index 0 of the line-ending array is used at the first vertex and index 1 at the
            // last.
            this.writer.addLineEnding(this.writer.lineWidth, l, lineEnds[0], false);
            this.writer.addLineEnding(this.writer.lineWidth, vec, lineEnds[1], false);
        }
        // Bounds are read while the rotation is still in effect, before the restore.
        PDFRectangle rect = this.writer.getBounds(annot.getPDFDocument());
        if (needsTransform)
        {
            this.writer.contentWriter.write(InstructionFactory.newGRestore());
            if (sENUM == PDFAnnotationRotationEnum.WithPageRotation)
            {
                // In WithPageRotation mode, the page rotation is subtracted from the stored
                // annotation rotation.
                annot.setRotation(annot.getRotation() - annot.getPage().getRotation().getValue());
            }
            // When rotated, the rect is the crop box, and the tracked bounds plus the crop box go
            // to createAndSetAppearance.
            this.setRect(annot, annot.getPage().getCropBox(), null);
            this.createAndSetAppearance(annot, rect, annot.getPage().getCropBox());
        }
        else
        {
            // When unrotated, the rect and the appearance box are both the writer's tracked
            // bounds.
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
        // Casts to PDFAnnotationPolyline without a check, so any other annotation type throws a
        // ClassCastException.
        generatePolylineAppearance((PDFAnnotationPolyline) annot);
    }

}
