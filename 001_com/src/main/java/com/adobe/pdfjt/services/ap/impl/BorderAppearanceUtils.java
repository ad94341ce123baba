/*
 * Builds the border and background part of a form widget's appearance as PDF content-stream
 * instructions written straight to a ContentWriter. writeAppearance takes the fill and border
 * colours from the widget's appearance characteristics and the line width and style from its
 * border style or border array. It then picks either the circular drawing path (drawBorder) or the
 * rectangular one (drawStyledBorder). Colours are double arrays where a zero-length array means
 * "no colour", one element is gray and three are RGB. Several helpers set line width, dash pattern
 * or colour outside any q/Q pair, so those settings stay in effect for whatever the caller writes
 * next.
 */
package com.adobe.pdfjt.services.ap.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.content.Instruction;
import com.adobe.pdfjt.pdf.content.InstructionFactory;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.graphics.PDFExtGState;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAppearanceCharacteristics;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorder;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFBorderStyle;

/**
 * Stateless static helpers; every drawing method appends instructions to the ContentWriter it is
 * given, in the order the operators must appear in the stream.
 */
public class BorderAppearanceUtils
{
    /**
     * Mutable holder for the line width and border style that readBorderSpec resolves from the
     * widget, starting from a width of 1 and Solid.
     */
    private static class BorderSpec
    {

        public double getLineWidth()
        {
            return lineWidth;
        }

        public void setLineWidth(double newLineWidth)
        {
            lineWidth = newLineWidth;
        }

        public PDFBorderStyle.Style getStyle()
        {
            return style;
        }

        public void setStyle(PDFBorderStyle.Style newStyle)
        {
            style = newStyle;
        }

        BorderSpec(double lineWidth, PDFBorderStyle.Style style)
        {
            this.lineWidth = lineWidth;
            this.style = style;
        }

        private double lineWidth;
        private PDFBorderStyle.Style style;
    }

    /**
     * Selects which painting operator drawCircle ends its path with; only FILL and the two stroke
     * variants also set a colour first.
     */
    enum PathOperation
    {
        FILL, STROKE, CLOSE_PATH_STROKE, CLIP;
    }


    /**
     * Resolves colours and border spec, rebases the widget's box to the origin, then dispatches to
     * the circular or rectangular drawing path; isOnState drives the darker "alternate" shading
     * used by both paths.
     */
    public static void writeAppearance(ContentWriter contentWriter,
            boolean isOnState, boolean simpleAppearance, boolean ignoreBackgroundColor, PDFAnnotationWidget pdfAnnotationWidget)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        PDFAppearanceCharacteristics appearanceCharacteristics =
            pdfAnnotationWidget.getAppearanceCharacteristics();
        // Both colours start as the empty sentinel so that isEmptyColor, which reads length and
        // cannot take null, is safe whatever the widget lacks.
        double backgroundColor[] =  noColor;
        double borderColor[] =  noColor;
        if (!ignoreBackgroundColor)
        {
            backgroundColor =  appearanceCharacteristics == null ?
                    null : appearanceCharacteristics.getBackgroundColor();
            if (backgroundColor == null)
            {
                backgroundColor = noColor;
            }
        }

        // An on-state widget with no background gets white RGB so a shaded variant can be derived;
        // for example drawBorder then makes each channel 1 - 0.251, about 0.749.
        if (isOnState && isEmptyColor(backgroundColor))
        {
            backgroundColor = (new double[] {
                    1.0D, 1.0D, 1.0D
            });
        }
        BorderSpec spec = readBorderSpec(pdfAnnotationWidget);
        // A missing characteristics dictionary or missing border colour leaves the border empty,
        // so no border is stroked.
        borderColor =  appearanceCharacteristics != null ? appearanceCharacteristics
                        .getBorderColor() : null;
        if (borderColor == null)
        {
            borderColor = noColor;
        }
        // Only the width and height of the box are kept and drawing happens in a rectangle
        // anchored at (0,0); drawUnderline and the bottom-only line in drawFilledBox end at x =
        // width, which matches the right edge only because left is 0.
        ASRectangle asRectangle = AppearanceUtils.getBBoxRectangle(pdfAnnotationWidget).getRectangle();
        ASRectangle boxRectangle = new ASRectangle(0D, 0D, asRectangle.width(),
                asRectangle.height());
        // The simple path draws round shapes centred in the box; the other path draws rectangles.
        if (simpleAppearance)
        {
            drawBorder(contentWriter, boxRectangle, spec.getStyle(), spec.getLineWidth(),
                    borderColor, backgroundColor, isOnState);
        } else
        {
            // Passes no dividers (false, 0), so the divider branch in drawDividedBox never runs
            // from here; the push-mode flag is true only for the Push highlighting mode.
            drawStyledBorder(contentWriter, boxRectangle, spec.getStyle(), spec.getLineWidth(), borderColor, backgroundColor,
                    isOnState, false, 0, pdfAnnotationWidget.getHighlightingMode() == PDFAnnotationWidget.HighlightingMode.Push);
        }
    }

    // Converts a 16-bit colour component to a value in the range 0..1
    static double fixedToDouble(int n)
    {
        // Subtracts half a step before scaling; for example 49344 gives 49343.5 / 65536, about
        // 0.753, and 16448 gives about 0.251.
        return ((double)n - 0.5D) / (double)65536;
    }

    /**
     * Draws a round border inside the largest circle that fits the rectangle, choosing colours by
     * style; alternateBackground selects the pressed or on-state shading.
     */
    private static void drawBorder(ContentWriter contentWriter,
            ASRectangle rectangle, PDFBorderStyle.Style style, double d,
            double borderColor[], double backgroundColor[],
            boolean alternateBackground) throws PDFIOException,
        PDFInvalidParameterException
    {
        double alternateBackgroundColor[];
        // Gray or empty backgrounds get a light gray of about 0.753 as the alternate. Any other
        // background is read as RGB and each of its first three channels is lowered by about
        // 0.251; Math.min only caps the result at the top of the range.
        if (isEmptyColor(backgroundColor) || backgroundColor.length == 1)
        {
            alternateBackgroundColor = new double[] {
                    fixedToDouble(49344)
            };
        } else
        {
            double cDelta1 = fixedToDouble(16448);
            alternateBackgroundColor = (new double[] {
                Math.min(1.0D, backgroundColor[0] - cDelta1),
                Math.min(1.0D, backgroundColor[1] - cDelta1),
                Math.min(1.0D, backgroundColor[2] - cDelta1)
            });
        }
        // Styles not listed in the switch draw nothing.
        switch (style)
        {
            case Solid:
            case Underline:
                drawSolidOrDashed(contentWriter, rectangle, d, borderColor,
                        alternateBackground && !isEmptyColor(backgroundColor) ? alternateBackgroundColor
                                : backgroundColor, false);
                break;

            case Dashed:
                drawSolidOrDashed(contentWriter, rectangle, d, borderColor,
                        alternateBackground && !isEmptyColor(backgroundColor) ? alternateBackgroundColor
                                : backgroundColor, true);
                break;

            // In the alternate state the darker shade and white swap places, so the upper-left arc
            // turns dark and the lower-right turns white, giving a pressed look.
            case Beveled:
                if (alternateBackground)
                    drawBeveled(contentWriter, rectangle, d, borderColor,
                            alternateBackgroundColor, whiteColor, backgroundColor);
                else
                    drawBeveled(contentWriter, rectangle, d, borderColor,
                            whiteColor, alternateBackgroundColor, backgroundColor);
                break;

            // Inset in the alternate state uses black and white arcs over the darker background;
            // otherwise it uses about 0.502 gray on top and about 0.753 gray below over the
            // original background.
            case Inset:
                if (alternateBackground)
                    drawBeveled(contentWriter, rectangle, d, borderColor,
                            blackColor, whiteColor, alternateBackgroundColor);
                else
                    drawBeveled(contentWriter, rectangle, d, borderColor,
                            mediumShade, lightShade, backgroundColor);
                break;

            default:
                break;
        }
    }

    /**
     * Rectangular counterpart of drawBorder. When simpleKidUP and alternateBackground are both
     * set, Solid, Underline and Dashed all become a filled box shaded only along the top and left.
     * Beveled and Inset always use two-tone bevel edges.
     */
    private static void drawStyledBorder(ContentWriter contentWriter,
            ASRectangle rectangle, PDFBorderStyle.Style style, double d,
            double borderColor[], double backgroundColor[],
            boolean alternateBackground, boolean checkBoxAndMac,
            int numberOfLines, boolean simpleKidUP)
        throws PDFIOException, PDFInvalidParameterException,
        PDFInvalidDocumentException, PDFSecurityException
    {
        // Same alternate-colour rule as drawBorder: about 0.753 gray for gray or empty
        // backgrounds, else each RGB channel lowered by about 0.251.
        double alternateBackgroundColor[];
        if (isEmptyColor(backgroundColor) || backgroundColor.length == 1)
        {
            alternateBackgroundColor = new double[] {
                    fixedToDouble(49344)
            };
        } else
        {
            double cDelta1 = fixedToDouble(16448);
            alternateBackgroundColor = (new double[] {
                Math.min(1.0D, backgroundColor[0] - cDelta1),
                Math.min(1.0D, backgroundColor[1] - cDelta1),
                Math.min(1.0D, backgroundColor[2] - cDelta1)
            });
        }
        switch (style)
        {
            case Solid:
                // The pressed push-mode look puts the darker shade only on the top and left bevel
                // (bottom colour is empty) over the original background.
                if (simpleKidUP && alternateBackground)
                    drawFilledBox(contentWriter, rectangle, d, borderColor,
                            alternateBackgroundColor, noColor, backgroundColor,
                            false, false);
                else
                    drawDividedBox(contentWriter, rectangle, d, borderColor,
                            alternateBackground && !isEmptyColor(backgroundColor) ? alternateBackgroundColor
                                    : backgroundColor, false, checkBoxAndMac,
                            numberOfLines);
                break;

            // The push-mode variant strokes only the bottom line; the plain variant keeps the
            // original background even in the alternate state.
            case Underline:
                if (simpleKidUP && alternateBackground)
                    drawFilledBox(contentWriter, rectangle, d, borderColor,
                            alternateBackgroundColor, noColor, backgroundColor,
                            false, true);
                else
                    drawUnderline(contentWriter, rectangle, d, borderColor,
                            backgroundColor);
                break;

            case Dashed:
                if (simpleKidUP && alternateBackground)
                    drawFilledBox(contentWriter, rectangle, d, borderColor,
                            alternateBackgroundColor, noColor, backgroundColor,
                            true, false);
                else
                    drawDividedBox(contentWriter, rectangle, d, borderColor,
                            alternateBackground && !isEmptyColor(backgroundColor) ? alternateBackgroundColor
                                    : backgroundColor, true, checkBoxAndMac,
                            numberOfLines);
                break;

            // Same colour swap as the circular Beveled case, applied to rectangular L-shaped
            // edges.
            case Beveled:
                if (alternateBackground)
                    drawFilledBox(contentWriter, rectangle, d, borderColor,
                            alternateBackgroundColor, whiteColor, backgroundColor,
                            false, false);
                else
                    drawFilledBox(contentWriter, rectangle, d, borderColor,
                            whiteColor, alternateBackgroundColor, backgroundColor,
                            false, false);
                break;

            case Inset:
                if (alternateBackground)
                    drawFilledBox(contentWriter, rectangle, d, borderColor,
                            blackColor, whiteColor, alternateBackgroundColor,
                            false, false);
                else
                    drawFilledBox(contentWriter, rectangle, d, borderColor,
                            mediumShade, lightShade, backgroundColor, false, false);
                break;

            default:
                break;
        }
    }

    /**
     * Defaults to width 1 and Solid. The border style entry wins when present, keeping Solid if
     * its style is null. Otherwise a border array with a fourth element, the dash array in the PDF
     * border array layout, means Dashed.
     */
    private static BorderSpec readBorderSpec(PDFAnnotationWidget pdfAnnotationWidget)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        BorderSpec result = new BorderSpec(1.0D, PDFBorderStyle.Style.Solid);
        PDFBorderStyle style = pdfAnnotationWidget.getBorderStyle();
        if (style == null)
        {
            PDFBorder border = pdfAnnotationWidget.getBorder();
            if (border != null)
            {
                if (border.size() >= 4)
                    result.setStyle(PDFBorderStyle.Style.Dashed);
                else
                    result.setStyle(PDFBorderStyle.Style.Solid);
                result.setLineWidth(border.getWidth());
            }
        } else
        {
            PDFBorderStyle.Style bStyleType = style.getStyle();
            if (bStyleType != null)
                result.setStyle(bStyleType);
            result.setLineWidth(style.getWidth());
        }
        return result;
    }

    /**
     * Fills the background disc, then strokes the border circle with width d, optionally dashed 3
     * on and 3 off from phase 0.
     */
    private static void drawSolidOrDashed(ContentWriter contentWriter,
            ASRectangle rectangle, double d, double borderColor[],
            double backgroundColor[], boolean dashedPattern)
        throws PDFIOException, PDFInvalidParameterException
    {
        boolean drawBackground = !isEmptyColor(backgroundColor);
        boolean drawBorder = !isEmptyColor(borderColor);
        // Radius is half the shorter side; for a 20 by 14 box it is 7 and the centre is at (10,
        // 7).
        double radius = Math.min(rectangle.width(), rectangle.height()) / 2D;
        if (drawBackground)
            drawCircle(rectangle.left() + rectangle.width() / 2D,
                    rectangle.bottom() + rectangle.height() / 2D, radius,
                    backgroundColor, PathOperation.FILL, contentWriter);
        if (drawBorder)
        {
            contentWriter.write(InstructionFactory.newLineWidth(d));
            if (dashedPattern)
                contentWriter.write(InstructionFactory.newLineDashPattern(new double[] {
                    3D
                }, 0));
            // The stroke's centreline sits at radius - d/2 so the stroke's outer edge touches the
            // disc; with radius 7 and d 1 the ring spans 6 to 7.
            drawCircle(rectangle.left() + rectangle.width() / 2D,
                    rectangle.bottom() + rectangle.height() / 2D, radius
                            - d / 2D, borderColor,  PathOperation.CLOSE_PATH_STROKE,
                            contentWriter);
        }
    }

    /**
     * Draws a round bevel: background disc, optional border ring, then a top-colour arc over the
     * upper-left half and a bottom-colour arc over the lower-right half.
     */
    private static void drawBeveled(ContentWriter contentWriter,
            ASRectangle rectangle, double d, double borderColor[],
            double topColor[], double bottomColor[], double backgroundColor[])
        throws PDFIOException, PDFInvalidParameterException
    {
        boolean drawBackground = !isEmptyColor(backgroundColor);
        boolean drawBorder = !isEmptyColor(borderColor);
        double radius = Math.min(rectangle.width(), rectangle.height()) / 2D;
        if (drawBackground)
            drawCircle(rectangle.left() + rectangle.width() / 2D,
                    rectangle.bottom() + rectangle.height() / 2D, radius,
                    backgroundColor, PathOperation.FILL, contentWriter);
        // Line width is set even without a border because the bevel arcs below are stroked with
        // it.
        contentWriter.write(InstructionFactory.newLineWidth(d));
        if (drawBorder)
        {
            drawCircle(rectangle.left() + rectangle.width() / 2D,
                    rectangle.bottom() + rectangle.height() / 2D, radius
                            - d / 2D, borderColor,  PathOperation.CLOSE_PATH_STROKE,
                            contentWriter);
        }
        // Arcs are centred at radius - 1.5d so each band of width d lies just inside the border
        // ring; with radius 7 and d 1 the bevel spans 5 to 6.
        if (!isEmptyColor(topColor))
        {
            contentWriter.write(InstructionFactory.newColorStroke(topColor));
            drawDiagonalArc(contentWriter, rectangle.left() + rectangle.width() / 2D,
                    rectangle.bottom() + rectangle.height() / 2D, radius - d * 1.5D, true);
        }
        if (!isEmptyColor(bottomColor))
        {
            contentWriter.write(InstructionFactory.newColorStroke(bottomColor));
            drawDiagonalArc(contentWriter, rectangle.left() + rectangle.width() / 2D,
                    rectangle.bottom() + rectangle.height() / 2D, radius - d * 1.5D, false);
        }
    }

    /**
     * Fills the whole box, paints the two L-shaped bevel bands inside the border, then strokes the
     * border as a full rectangle or as a bottom line only. Later fills paint over earlier ones.
     */
    private static void drawFilledBox(ContentWriter contentWriter,
            ASRectangle bBoxRectangle, double d, double borderColor[],
            double topColor[], double bottomColor[], double backgroundColor[],
            boolean dashedBorder, boolean bottomOnly)
        throws PDFIOException, PDFInvalidParameterException
    {
        if (!isEmptyColor(backgroundColor))
        {
            contentWriter.write(InstructionFactory.newColorFill(backgroundColor));
            contentWriter.write(InstructionFactory.newRectangle(
                    bBoxRectangle.left(), bBoxRectangle.bottom(),
                    bBoxRectangle.width(), bBoxRectangle.height()));
            contentWriter.write(InstructionFactory.newFillPath());
        }
        // The bevel is inset by d to sit inside the border; if d is not smaller than the shorter
        // side the bevel uses the full box instead.
        ASRectangle innerRectangle = bBoxRectangle;
        if (d < Math.min(bBoxRectangle.width(), bBoxRectangle.height()))
            innerRectangle =
                new ASRectangle(bBoxRectangle.left() + d,
                        bBoxRectangle.bottom() + d, bBoxRectangle.right() - d,
                        bBoxRectangle.top() - d);
        if (!isEmptyColor(topColor))
        {
            contentWriter.write(InstructionFactory.newColorFill(topColor));
            drawBevelEdges(contentWriter, innerRectangle, d, true);
        }
        if (!isEmptyColor(bottomColor))
        {
            contentWriter.write(InstructionFactory.newColorFill(bottomColor));
            drawBevelEdges(contentWriter, innerRectangle, d, false);
        }
        if (!isEmptyColor(borderColor))
        {
            contentWriter.write(InstructionFactory.newColorStroke(borderColor));
            contentWriter.write(InstructionFactory.newLineWidth(d));
            if (dashedBorder)
                contentWriter.write(InstructionFactory.newLineDashPattern(new double[] {
                    3D
                }, 0));
            if (!bottomOnly)
            {
                // The rectangle is inset by d/2 and shrunk by d so a stroke of width d stays
                // inside the box; for a 100 by 20 box with d 2 it runs from (1,1) at 98 by 18.
                contentWriter.write(InstructionFactory.newRectangle(bBoxRectangle.left() + d / 2D,
                        bBoxRectangle.bottom() + d / 2D, bBoxRectangle.width() - d,
                        bBoxRectangle.height() - d));
            } else
            {
                // The bottom-only line sits at bottom + d/2 so its thickness lies within the box.
                contentWriter.write(InstructionFactory.newMoveTo(bBoxRectangle.left(),
                    bBoxRectangle.bottom() + d / 2D));
                contentWriter.write(InstructionFactory.newLineTo(bBoxRectangle.width(),
                    bBoxRectangle.bottom() + d / 2D));
            }
            contentWriter.write(InstructionFactory.newCloseAndStrokePath());
        }
    }

    /**
     * Fills and strokes an inset rectangle like drawFilledBox but without bevels. It can also
     * split the width into numberOfDividers equal cells with vertical lines.
     */
    private static void drawDividedBox(ContentWriter contentWriter,
            ASRectangle bBoxRectangle, double d, double borderColor[],
            double backgroundColor[], boolean dashedBorder, boolean showDividers,
            int numberOfDividers)
        throws PDFIOException, PDFInvalidDocumentException,
        PDFSecurityException, PDFInvalidParameterException
    {
        double width = bBoxRectangle.width();
        double height = bBoxRectangle.height();
        boolean drawBackground = !isEmptyColor(backgroundColor);
        boolean drawBorder = !isEmptyColor(borderColor);
        if (drawBackground)
        {
            contentWriter.write(InstructionFactory.newColorFill(backgroundColor));
            contentWriter.write(InstructionFactory.newRectangle(
                bBoxRectangle.left(), bBoxRectangle.bottom(), width, height));
            contentWriter.write(InstructionFactory.newFillPath());
        }
        if (drawBorder)
        {
            contentWriter.write(InstructionFactory.newColorStroke(borderColor));
            contentWriter.write(InstructionFactory.newLineWidth(d));
            if (dashedBorder)
                contentWriter.write(InstructionFactory.newLineDashPattern(new double[] {
                    3D
                }, 0));
            contentWriter.write(InstructionFactory.newRectangle(
                    bBoxRectangle.left() + d / 2D,
                    bBoxRectangle.bottom() + d / 2D, width - d, height - d));
            contentWriter.write(InstructionFactory.newCloseAndStrokePath());
            if (showDividers)
            {
                // With width 100 and 4 cells the spacing is 25 and lines fall at x = 25, 50 and 75
                // (n - 1 lines). For 0 or 1 cells no line is drawn; the double division by zero
                // yields infinity rather than throwing.
                double dividerDistance = width / (double)numberOfDividers;
                double xPosition = bBoxRectangle.left() + dividerDistance;
                for (int index = 0; index < numberOfDividers - 1; index++)
                {
                    // Lines run from height - d down to bottom + d/2; the whole divider path is
                    // stroked once after the loop.
                    contentWriter.write(InstructionFactory.newMoveTo(xPosition, height - d));
                    contentWriter.write(InstructionFactory.newLineTo(xPosition,
                        bBoxRectangle.bottom() + d / 2D));
                    xPosition += dividerDistance;
                }

                contentWriter.write(InstructionFactory.newCloseAndStrokePath());
            }
        }
    }

    /**
     * Fills the full box, then strokes a single line of width d along the bottom edge, offset by
     * d/2 so it stays inside.
     */
    private static void drawUnderline(ContentWriter contentWriter,
            ASRectangle rectangle, double d, double borderColor[],
            double backgroundColor[])
        throws PDFIOException, PDFInvalidParameterException
    {
        double width = rectangle.width();
        boolean drawBackground = !isEmptyColor(backgroundColor);
        boolean drawBorder = !isEmptyColor(borderColor);
        if (drawBackground)
        {
            contentWriter.write(InstructionFactory.newColorFill(backgroundColor));
            contentWriter.write(InstructionFactory.newRectangle(
                rectangle.left(), rectangle.bottom(), width, rectangle.height()));
            contentWriter.write(InstructionFactory.newFillPath());
        }
        if (drawBorder)
        {
            contentWriter.write(InstructionFactory.newColorStroke(borderColor));
            contentWriter.write(InstructionFactory.newLineWidth(d));
            contentWriter.write(InstructionFactory.newMoveTo(rectangle.left(),
                rectangle.bottom() + d / 2D));
            contentWriter.write(InstructionFactory.newLineTo(width, rectangle.bottom() + d / 2D));
            contentWriter.write(InstructionFactory.newCloseAndStrokePath());
        }
    }

    /**
     * Writes a colour for fill or stroke operations, then builds a circle of the given radius
     * around (x, y) from four Bézier quarter arcs. It ends the path with the requested operator.
     */
    static void drawCircle(double x, double y, double radius, double rgb[],
        BorderAppearanceUtils.PathOperation pathOperation, ContentWriter contentWriter)
        throws PDFIOException, PDFInvalidParameterException
    {
        // The colour instruction is skipped when the factory returns null. It is written before
        // the q below, so it stays in effect after the matching Q.
        switch (pathOperation)
        {
            case FILL:
                Instruction colorFill = InstructionFactory.newColorFill(rgb);
                if (colorFill != null)
                     contentWriter.write(colorFill);
                break;

            case STROKE:
            case CLOSE_PATH_STROKE:
                Instruction colorStroke = InstructionFactory.newColorStroke(rgb);
                if (colorStroke != null)
                     contentWriter.write(colorStroke);
                break;

            default:
                break;
        }

        // 0.5523 times the radius is the usual control-point distance for approximating a quarter
        // circle with one cubic Bézier curve.
        double controlPointFactor = 0.5523D * radius;
        // The translation to the centre is wrapped in q/Q so it does not shift anything the caller
        // draws afterwards.
        contentWriter.write(InstructionFactory.newGSave());
        contentWriter.write(InstructionFactory.newConcatMatrix(1.0D, 0.0D, 0.0D, 1.0D, x, y));
        contentWriter.write(InstructionFactory.newMoveTo(radius, 0.0D));
        contentWriter.write(InstructionFactory.newCurveTo(radius, controlPointFactor,
            controlPointFactor, radius, 0.0D, radius));
        contentWriter.write(InstructionFactory.newCurveTo(-controlPointFactor, radius,
            -radius, controlPointFactor, -radius, 0.0D));
        contentWriter.write(InstructionFactory.newCurveTo(-radius, -controlPointFactor,
            -controlPointFactor, -radius, 0.0D, -radius));
        contentWriter.write(InstructionFactory.newCurveTo(controlPointFactor, -radius,
            radius, -controlPointFactor, radius, 0.0D));
        switch (pathOperation)
        {
            case FILL:
                contentWriter.write(InstructionFactory.newFillPath());
                break;

            case STROKE:
                 contentWriter.write(InstructionFactory.newStrokePath());
                break;

            case CLOSE_PATH_STROKE:
                contentWriter.write(InstructionFactory.newCloseAndStrokePath());
                break;

            case CLIP:
                contentWriter.write(InstructionFactory.newClipPath());
                break;

            default:
                break;
        }
        contentWriter.write(InstructionFactory.newGRestore());
    }

    /**
     * Strokes half a circle with the current stroke colour and width, turned 45 degrees so it
     * covers either the upper-left or the lower-right half.
     */
    private static void drawDiagonalArc(ContentWriter contentWriter,
            double x, double y, double radius, boolean drawNE)
        throws PDFIOException
    {
        double halfRadiusFactor = 0.5523D * radius;
        double sin45 = 0.707100000000000D;
        contentWriter.write(InstructionFactory.newGSave());
        // This matrix rotates by 45 degrees counterclockwise about the centre, using 0.7071 for
        // both sine and cosine.
        contentWriter.write(InstructionFactory.newConcatMatrix(sin45, sin45, -sin45, sin45, x, y));
        // The upper half (0 to 180 degrees) becomes 45 to 225 degrees after rotation, which is the
        // upper-left half.
        if (drawNE)
        {
            contentWriter.write(InstructionFactory.newMoveTo(radius, 0.0D));
            contentWriter.write(InstructionFactory.newCurveTo(radius, halfRadiusFactor,
                halfRadiusFactor, radius, 0.0D, radius));
            contentWriter.write(InstructionFactory.newCurveTo(-halfRadiusFactor, radius,
                -radius, halfRadiusFactor, -radius, 0.0D));
            contentWriter.write(InstructionFactory.newStrokePath());
        } else
        {
            // The lower half (180 to 360 degrees) becomes 225 to 405 degrees, the lower-right
            // half.
            contentWriter.write(InstructionFactory.newMoveTo(-radius, 0.0D));
            contentWriter.write(InstructionFactory.newCurveTo(-radius, -halfRadiusFactor,
                -halfRadiusFactor, -radius, 0.0D, -radius));
            contentWriter.write(InstructionFactory.newCurveTo(halfRadiusFactor, -radius,
                radius, -halfRadiusFactor, radius, 0.0D));
            contentWriter.write(InstructionFactory.newStrokePath());
        }
        contentWriter.write(InstructionFactory.newGRestore());
    }

    /**
     * Fills one L-shaped band of width d, with mitred corners, using the current fill colour.
     */
    private static void drawBevelEdges(ContentWriter contentWriter,
            ASRectangle boundingBox, double d, boolean fillLightGray)
        throws PDFIOException
    {
        // The true case traces the left and top edges, then steps inward by d and back, closing
        // the band by filling.
        if (fillLightGray)
        {
            contentWriter.write(InstructionFactory.newMoveTo(boundingBox.left(), boundingBox.bottom()));
            contentWriter.write(InstructionFactory.newLineTo(boundingBox.left(), boundingBox.top()));
            contentWriter.write(InstructionFactory.newLineTo(boundingBox.right(), boundingBox.top()));
            contentWriter.write(InstructionFactory.newLineTo(boundingBox.right() - d, boundingBox.top() - d));
            contentWriter.write(InstructionFactory.newLineTo(boundingBox.left() + d, boundingBox.top() - d));
            contentWriter.write(InstructionFactory.newLineTo(boundingBox.left() + d, boundingBox.bottom() + d));
            contentWriter.write(InstructionFactory.newFillPath());
        } else
        {
            // The false case traces the right and bottom edges and the matching inner corner
            // points.
            contentWriter.write(InstructionFactory.newMoveTo(boundingBox.right(), boundingBox.top()));
            contentWriter.write(InstructionFactory.newLineTo(boundingBox.right(), boundingBox.bottom()));
            contentWriter.write(InstructionFactory.newLineTo(boundingBox.left(), boundingBox.bottom()));
            contentWriter.write(InstructionFactory.newLineTo(boundingBox.left() + d, boundingBox.bottom() + d));
            contentWriter.write(InstructionFactory.newLineTo(boundingBox.right() - d, boundingBox.bottom() + d));
            contentWriter.write(InstructionFactory.newLineTo(boundingBox.right() - d, boundingBox.top() - d));
            contentWriter.write(InstructionFactory.newFillPath());
        }
    }

    /**
     * Draws an X of width 1 across the largest square centred in the rectangle after a 1-unit
     * inset on every side.
     */
    static void drawCrossMark(ContentWriter contentWriter,
            ASRectangle rectangle, double checkColor[])
        throws PDFIOException, PDFInvalidDocumentException,
        PDFSecurityException, PDFInvalidParameterException
    {
        ASRectangle squareRectangle =
            new ASRectangle(rectangle.left() + 1.0D, rectangle.bottom() + 1.0D,
                    rectangle.right() - 1.0D, rectangle.top() - 1.0D);
        // The longer side is trimmed equally on both ends; for example a 20 by 12 box insets to
        // (1,1)-(19,11), and delta 4 gives the square (5,1)-(15,11).
        if (squareRectangle.width() > squareRectangle.height())
        {
            double delta = (squareRectangle.width() - squareRectangle.height()) / 2D;
            double begin = squareRectangle.left() + delta;
            double end = begin + squareRectangle.height();
            squareRectangle =
                new ASRectangle(begin, squareRectangle.bottom(), end,
                        squareRectangle.top());
        } else
        {
            double delta = (squareRectangle.height() - squareRectangle.width()) / 2D;
            double begin = squareRectangle.bottom() + delta;
            double end = begin + squareRectangle.width();
            squareRectangle =
                new ASRectangle(squareRectangle.left(), begin, squareRectangle.right(),
                        end);
        }
        ASRectangle checkRectangle = squareRectangle.normalized();
        // An empty dash array resets any dash pattern left by an earlier border so the cross is
        // drawn solid.
        contentWriter.write(InstructionFactory.newLineDashPattern(new double[0], 0));
        Instruction colorStroke = InstructionFactory.newColorStroke(checkColor);
        if (colorStroke != null)
            contentWriter.write(colorStroke);
        contentWriter.write(InstructionFactory.newLineWidth(1D));
        contentWriter.write(InstructionFactory.newMoveTo(checkRectangle.left(),
            checkRectangle.top()));
        contentWriter.write(InstructionFactory.newLineTo(checkRectangle.right(),
            checkRectangle.bottom()));
        contentWriter.write(InstructionFactory.newMoveTo(checkRectangle.right(),
            checkRectangle.top()));
        contentWriter.write(InstructionFactory.newLineTo(checkRectangle.left(),
            checkRectangle.bottom()));
        contentWriter.write(InstructionFactory.newStrokePath());
    }

    /**
     * Fills the annotation's rectangle, shrunk by padding on every side, with the given colour or
     * white at the given fill opacity.
     */
    static void fillBackground(ContentWriter cb, double opacityFactor,
            double cParam[], boolean globalSave, PDFAnnotationWidget annotTemplate,
            double padding)
        throws PDFIOException, PDFInvalidParameterException,
        PDFInvalidDocumentException, PDFSecurityException
    {
        // Without globalSave the opacity and fill colour stay set for whatever the caller writes
        // next.
        if (globalSave)
            cb.write(InstructionFactory.newGSave());
        // The new graphics-state object is created in the widget's document; writing it applies
        // the fill opacity to the following fill.
        PDFExtGState gst =
            PDFExtGState.newInstance(annotTemplate.getPDFDocument());
        gst.setOpacityFill(opacityFactor);
        cb.write(gst);
        ASRectangle currentTemplateSize = annotTemplate.getRect().getRectangle();
        cb.write(InstructionFactory.newColorFill(cParam != null ? cParam : whiteColor));
        // Uses only the width and height of the annotation's rectangle, drawing from (padding,
        // padding); for a 100 by 20 rectangle and padding 2 the fill is 96 by 16 at (2,2).
        cb.write(InstructionFactory.newRectangle(padding, padding, currentTemplateSize
            .width() - 2D * padding, currentTemplateSize.height() - 2D * padding));
        cb.write(InstructionFactory.newFillPath());
        if (globalSave)
            cb.write(InstructionFactory.newGRestore());
    }

    /**
     * Only zero length counts as empty; a null array throws, which is why callers substitute
     * noColor for missing colours.
     */
    private static boolean isEmptyColor(double colorArray[])
    {
          return colorArray.length == 0;
    }

    /**
     * White and black are one-element gray colours.
     */
    private static final double whiteColor[] =
        {
            1.0D
        };
    private static final double blackColor[] =
        {
            0.0D
        };
    /**
     * Gray of about 0.753, used as the lighter bevel shade.
     */
    private static final double lightShade[] =
        {
            fixedToDouble(49344)
        };
    /**
     * Gray of about 0.502, used as the darker Inset bevel shade.
     */
    private static final double mediumShade[] =
        {
            fixedToDouble(32896)
        };
    /**
     * Shared zero-length array that marks "no colour" throughout this class.
     */
    private static final double noColor[] =
        new double[0];

}
