/*
 * Builds the appearance stream of an ink annotation by stroking each stroke in its ink list. A
 * stroke with more than 1000 numbers is drawn as straight segments. A shorter one has consecutive
 * duplicate points removed and is smoothed by CurveFitter into cubic Bézier segments. Stroke color
 * and opacity come from applyStyle. Rotation follows the same gate and save/matrix/restore pattern
 * as the other generators. The writer's accumulated bounds become the appearance box. When
 * rotated, the rect is set to the page crop box and, in WithPageRotation mode, the annotation's
 * rotation is reduced by the page rotation.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationInk;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFInk;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFInkList;

import java.util.ArrayList;
import java.util.List;

class InkAppearanceGenerator extends AnnotationAppearanceGenerator
{
    protected void generateInkAppearance(PDFAnnotationInk annot)
                    throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFInvalidParameterException,
                    PDFFontException
    {
        // The base preparation runs first, so everything below writes on top of the writer state
        // it leaves.
        super.generateAppearanceInternal(annot);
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
            // The save precedes the matrix so the restore after drawing removes the rotation; the
            // style set next also falls inside this saved state.
            this.writer.contentWriter.write(InstructionFactory.newGSave());
            this.writer.contentWriter.write(InstructionFactory.newConcatMatrix(transformMatrix.geta(),
                        transformMatrix.getb(), transformMatrix.getc(), transformMatrix.getd(),
                        transformMatrix.getx(), transformMatrix.gety()));
        }

        // Set stroked color, no fill color, alpha value
        this.writer.applyStyle(annot, true, annot.getColor(),
                    null, annot.getOpacity(), null);
        PDFInkList inkList = annot.getInkList();
        // Each ink entry is drawn and painted as its own path, so strokes never join each other.
        for (int i = 0, inkListLen = inkList.size(); i < inkListLen; i ++)
        {
            PDFInk ink = inkList.get(i);
            int inkCount = ink.size();
            // An empty stroke is skipped entirely, including the paint call.
            if (inkCount > 0)
            {
                // The count is of numbers, not points, so this branch takes strokes of more than
                // 500 points and does no curve fitting on them.
                if (inkCount > 1000)
                {
                    // long paths are drawn as plain line segments
                    int inkCommandLen = inkCount;
                    // Numbers are read as x,y pairs; the first pair starts the path and every
                    // later pair extends it with a straight segment.
                    for (int j = 0; j < inkCommandLen; j += 2)
                    {
                        ASCoordinate cAR = new ASCoordinate(ink.get(j).doubleValue(), ink.get(j + 1).doubleValue());
                        if (j != 0)
                        {
                            this.writer.lineTo(cAR.x(), cAR.y());
                        }
                        else
                        {
                            this.writer.moveTo(cAR.x(), cAR.y());
                        }
                    }
                }
                else
                {
                    // collect the points, skipping consecutive duplicates
                    ASCoordinate[] inkCoordAry = new ASCoordinate[inkCount / 2];
                    ASCoordinate cAR = null;
                    // mulNum counts dropped duplicates, so each kept point lands at its pair index
                    // minus the drops so far, packing the array from the front.
                    int mulNum = 0;
                    int inkCommandLen = inkCount;

                    for (int j = 0; j < inkCommandLen; j += 2)
                    {
                        ASCoordinate cAROld = cAR;
                        cAR = new ASCoordinate(ink.get(j).doubleValue(), ink.get(j + 1).doubleValue());
                        // Worked example: points (0,0), (0,0), (5,5) give j=0 stored at 0, j=2
                        // dropped (mulNum 1), j=4 stored at 2-1 = 1; the unused tail slot stays
                        // null.
                        if (j != 0 && cAR.x() == cAROld.x() && cAR.y() == cAROld.y())
                        {
                            mulNum ++;
                        }
                        else
                        {
                            inkCoordAry[(j / 2) - mulNum] = cAR;
                        }
                    }

                    List<ASCoordinate> list = new ArrayList<ASCoordinate>(); // includes bezier control points
                    // Only the packed points are passed, e.g. 3 pairs minus 1 duplicate = 2
                    // points, with a tolerance of 1.0; the fitter appends its results to list.
                    CurveFitter.fitCurve(inkCoordAry, (inkCommandLen / 2) - mulNum, 1.0, list);
                    double curX;
                    double curY;
                    double ctrl1X;
                    double ctrl1Y;
                    double ctrl2X;
                    double ctrl2Y;
                    int inkCommandIndex = 0;
                    // The list is read in groups of four: a start point, two control points and an
                    // end point. Only the first group's start is used, for moveTo; each later
                    // curve continues from the previous end.
                    for (int j = 0, inkControlLen = list.size(); j < inkControlLen; j += 4)
                    {
                        if (j == 0)
                        {
                            curX = list.get(inkCommandIndex).x();
                            curY = list.get(inkCommandIndex).y();
                            this.writer.moveTo(curX, curY);
                        }
                        ctrl1X = list.get(j + 1).x();
                        ctrl1Y = list.get(j + 1).y();
                        ctrl2X = list.get(j + 2).x();
                        ctrl2Y = list.get(j + 2).y();
                        curX = list.get(j + 3).x();
                        curY = list.get(j + 3).y();
                        this.writer.curveTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, curX, curY);
                    }
                }
                // Strokes only, and only when the writer reports a stroke color; ink paths are
                // never filled.
                this.writer.paintPath(false, this.writer.hasStrokeColor);
            }
        }
        // Bounds are taken while the rotation is still in effect, before the restore.
        PDFRectangle rect = this.writer.getBounds(annot.getPDFDocument());
        if (needsTransform)
        {
            this.writer.contentWriter.write(InstructionFactory.newGRestore());
            if (sENUM == PDFAnnotationRotationEnum.WithPageRotation)
            {
                // Worked example: an annotation rotation of 90 on a page rotated 90 is stored back
                // as 0.
                annot.setRotation(annot.getRotation() - annot.getPage().getRotation().getValue());
            }
            // The rect becomes the crop box, while the tracked bounds and the crop box are both
            // passed to createAndSetAppearance.
            this.setRect(annot, annot.getPage().getCropBox(), null);
            this.createAndSetAppearance(annot, rect, annot.getPage().getCropBox());
        }
        else
        {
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
        // Casts to PDFAnnotationInk without a check, so any other annotation type throws a
        // ClassCastException.
        generateInkAppearance((PDFAnnotationInk) annot);
    }

}
