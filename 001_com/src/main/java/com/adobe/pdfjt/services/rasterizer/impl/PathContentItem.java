/*
 * Rasterizes one vector path, or one glyph outline passed on by text rendering, onto the page's
 * Graphics2D. writeToDisplayArea maps the path into device space and flips it, except in a flagged
 * context whose flag is set. paintPath then fills and/or strokes it with a solid color, a shading
 * pattern or a tiling pattern, and reportDrawn tells the callback manager what was drawn. Each of
 * the fill and stroke passes sets color and composite through setPaintColor, and the original
 * composite is put back after each pass, so blending chosen for the fill does not carry into the
 * stroke. Plain solid strokes first go through simplifyPath, whose curve tolerance lives in a
 * static field shared by every instance.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.ContentType;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.PathPainting;
import com.adobe.pdfjt.graphicsDOM.ShadingPattern;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.services.rasterizer.RasterCallBackInterface;
import com.adobe.pdfjt.services.rasterizer.RasterizationOptions;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

class PathContentItem extends ContentPathItem<RasterGraphicsState> implements
        RasterContentItem {
    /**
     * Path by default; glyph outlines from TextContentItem use Text, which skips the processPath
     * callback and makes reportDrawn call drawnText instead of drawnPath.
     */
    private ContentType contentType = ContentType.Path;

    /**
     * Set by TextContentItem on glyph items; in the axial shading branch of createShadingImage, a
     * text item with three or more colors gets no gradient paint.
     */
    boolean isTextItem = false;

    /**
     * Static, so it is shared by all instances and pages; simplifyPath sets it from the page size,
     * and pages under 5000 on their larger side leave whatever value an earlier call stored.
     */
    private static double pathTolerance = 1.0d;

    public PathContentItem(final RasterGraphicsState payload, final int id) {
        super(payload, id);
    }

    /**
     * Lets TextContentItem build glyph items of type Text; the plain constructor keeps Path.
     */
    public PathContentItem(final RasterGraphicsState payload, final int id,
            final ContentType type) {
        this(payload, id);
        contentType = type;
    }

    public void writeToDisplayArea(final DocumentContext doc)
    {
        final RasterDocumentContext rasterDoc = (RasterDocumentContext) doc;
        RasterizationOptions options = rasterDoc.getOptions();
        // The processPath callback runs only for real paths, not glyph outlines; returning false
        // skips painting and the drawn report alike.
        if ((contentType == ContentType.Path) && options != null
                && options.getCallBackManager() != null) {
            if (!options.getCallBackManager().processPath(
                    rasterDoc.getGraphics2d(), this)) {
                return;
            }
        }

        final GeneralPath path = getPath();
        // Scaling is set first and the item matrix concatenated after, so points get the item
        // matrix first and the page scaling second; e.g. factors 2,2 and a matrix translating by
        // (10,0) send (0,0) to (20,0).
        final AffineTransform af = new AffineTransform();

        if (rasterDoc.isScale()) {
            af.scale(rasterDoc.getWidthScalingFactor(),
                    rasterDoc.getHeightScalingFactor());
        }

        if (getTransformationMatrix() != null) {
            af.concatenate(new AffineTransform(getTransformationMatrix()
                    .getValues()));
        }
        // The path is transformed in place; af is kept to place shading images and to go with the
        // drawn report.
        path.transform(af);
        super.writeToDisplayArea(doc);

        // flipPath receives the page height and runs for every context except a
        // RasterFlaggedDocumentContext whose flag is true.
        if ((!(rasterDoc instanceof RasterFlaggedDocumentContext)) || (!((RasterFlaggedDocumentContext) rasterDoc)
                .getFlag())) {
            rasterDoc.flipPath(path, rasterDoc.getPageHeight());
        }
        paintPath(rasterDoc, path, af);
        reportDrawn(rasterDoc, path, af);
    }

    private void paintPath(final RasterDocumentContext doc, GeneralPath path,
            final AffineTransform af) {

        final RasterGraphicsState gState = getGState();
        final PathPainting paintingType = getPathPaintingType();

        boolean fillPath = paintingType.isFill();

        boolean strokePath = paintingType.isStroke();
        final Graphics2D g2d = doc.getGraphics2d();
        final Composite oldComposite = g2d.getComposite();

        // Document-level blending mode; setPaintColor consults the graphics state's own mode only
        // when this one is NORMAL.
        GraphicsState.BlendingMode bMode = doc.getBlendingMode();

        final int pWidth = doc.getPageWidth();
        final int pHeight = doc.getPageHeight();
        // Paint the path and restore
        if (fillPath) // Paint the fill area if there is any
        {
            setPaintColor(g2d, gState, doc, gState.getFillColorValues(), bMode);
            final String fillShadingPatternName = gState
                    .getFillShadingPatternName();

            // Shading needs both a pattern name and at least one loaded shading pattern; otherwise
            // a tiling pattern or a plain fill is used.
            if ((fillShadingPatternName != null)
                    && (!gState.getLoadedShadingPatterns().isEmpty())) {

                // Without shading present, the pattern is rendered into an image the size of the
                // path bounds and drawn clipped to the path; shading types that paint straight
                // onto the page return null and nothing more is drawn here.
                if (getIsShadingPresent() == false) {
                    BufferedImage bufImg = createShadingImage(path, gState,
                            doc, fillShadingPatternName, true);
                    final Shape oldClip = g2d.getClip();
                    g2d.clip(path);
                    if (bufImg != null) {
                        g2d.drawRenderedImage(bufImg, af);
                    }
                    g2d.setClip(oldClip);
                } else {
                    // Here the shading paints itself on the page after receiving this item's
                    // matrix; a name absent from the map paints nothing.
                    final ShadingPattern fillShading = gState
                            .getLoadedShadingPatterns().get(
                                    gState.getFillShadingPatternName());

                    if (fillShading != null) {
                        // pass the item's transformation matrix before writing it out
                        if (fillShading instanceof RasterRadialShading) {
                            ((RasterRadialShading) fillShading)
                                    .setMatrix3(getTransformationMatrix());
                        } else if (fillShading instanceof RasterCoonsPatchShading) {
                            ((RasterCoonsPatchShading) fillShading)
                                    .setMatrix2(getTransformationMatrix());
                        }

                        fillShading.writeToDisplayArea(doc);
                    }
                }
            } else if (gState.getFillTilingPatternName() != null) {
                fillWithTilingPattern(doc, path);
            } else {
                g2d.fill(path);
            }

        }
        // Undoes any blending composite the fill set, so the stroke starts from the original
        // composite.
        g2d.setComposite(oldComposite);
        if (strokePath) // Paint the stroke area if there is any
        {
            setPaintColor(g2d, gState, doc, gState.getStrokeColorValues(),
                    bMode);
            String strokeShadingPatternName = gState
                    .getStrokeShadingPatternName();

            if ((strokeShadingPatternName != null)
                    && (gState.getLoadedShadingPatterns().isEmpty() == false)) {
                if (getIsShadingPresent() == false) {
                    BufferedImage bufImg = createShadingImage(path, gState,
                            doc, strokeShadingPatternName, false);
                    final Shape oldClip = g2d.getClip();
                    g2d.clip(path);
                    if (bufImg != null) {
                        g2d.drawRenderedImage(bufImg, af);
                    }
                    g2d.setClip(oldClip);

                } else {
                    final ShadingPattern strokeShading = gState
                            .getLoadedShadingPatterns().get(
                                    gState.getStrokeShadingPatternName());
                    if (strokeShading != null) {
                        // pass the item's transformation matrix before writing it out
                        if (strokeShading instanceof RasterRadialShading) {
                            ((RasterRadialShading) strokeShading)
                                    .setMatrix3(getTransformationMatrix());
                        } else if (strokeShading instanceof RasterCoonsPatchShading) {
                            ((RasterCoonsPatchShading) strokeShading)
                                    .setMatrix2(getTransformationMatrix());
                        }
                        strokeShading.writeToDisplayArea(doc);
                    }
                }
            } else if (gState.getStrokeTilingPatternName() != null) {
                strokeWithTilingPattern(doc, path);
            } else {
                // Only the plain solid stroke is simplified; fills and pattern strokes keep every
                // segment.
                path = simplifyPath(path, pWidth, pHeight);
                g2d.draw(path);
            }
        }
        g2d.setComposite(oldComposite);
    }

    /**
     * Copies the path, dropping lines that end in the current integer pixel, and turning curves
     * whose coordinate box is under pathTolerance in both axes into one straight line or dropping
     * them.
     */
    private GeneralPath simplifyPath(final GeneralPath path, int pWidth,
            int pHeight) {
        int pageY = Math.max(pWidth, pHeight);
        final GeneralPath copy = new GeneralPath();
        double sx = 0;
        double sy = 0;
        final double coord[] = new double[6];
        final Point cur = new Point();

        // Tolerance tiers by the larger page side: 20000 or more gives 6, 10000 or more gives 4,
        // 5000 or more gives 2; e.g. a 6000 by 4000 page gets 2.
        if (pageY >= 20000) {
            pathTolerance = 6.0f;
        } else if (pageY >= 10000) {
            pathTolerance = 4.0f;
        } else if (pageY >= 5000) {
            pathTolerance = 2.0f;
        }
        final PathIterator pi = path.getPathIterator(null);
        while (!pi.isDone()) {
            // cur is the copy's current end truncated to ints, so dropped segments do not move it
            // and the next segment is compared against the last kept point.
            final Point2D newPosition = copy.getCurrentPoint();

            if (newPosition != null) {
                cur.x = (int) newPosition.getX();
                cur.y = (int) newPosition.getY();
            }
            switch (pi.currentSegment(coord)) {
            case PathIterator.SEG_MOVETO:
                copy.moveTo(coord[0], coord[1]);
                // Remembers the last moveTo point for shouldKeepSegment.
                sx = coord[0];
                sy = coord[1];
                break;
            case PathIterator.SEG_LINETO:
                // A line ending in the same integer pixel is dropped, e.g. from (10.2,5.9) to
                // (10.7,5.1), since both truncate to (10,5).
                if (((int) coord[0] != cur.x) || ((int) coord[1] != cur.y)) {
                    copy.lineTo(coord[0], coord[1]);
                }
                break;
            case PathIterator.SEG_QUADTO:
                // A small curve becomes a line to its end point if shouldKeepSegment allows, and
                // is dropped entirely otherwise.
                if (isSmallSegment(coord, sx, sy)) {
                    if (shouldKeepSegment(cur, sx, sy, pHeight, pWidth)) {
                        copy.lineTo(coord[2], coord[3]);
                    }
                } else {
                    copy.quadTo(coord[0], coord[1], coord[2], coord[3]);
                }
                break;
            case PathIterator.SEG_CUBICTO:
                if (isSmallSegment(coord, sx, sy)) {
                    if (shouldKeepSegment(cur, sx, sy, pHeight, pWidth)) {
                        copy.lineTo(coord[4], coord[5]);
                    }
                } else {
                    copy.curveTo(coord[0], coord[1], coord[2], coord[3],
                            coord[4], coord[5]);
                }
                break;
            case PathIterator.SEG_CLOSE:
                copy.closePath();
                break;
            }
            pi.next();
        }
        return copy;
    }

    private boolean shouldKeepSegment(Point cur, double sx, double sy,
            int pHeight, int pWidth) {
        // Keeps the segment when the last moveTo point differs from the current point at integer
        // precision and lies no further right or down than the page width and height; a small
        // curve starting at its subpath's start point is dropped.
        if ((((int) sx != cur.x) || ((int) sy != cur.y)) && sx <= pWidth
                && sy <= pHeight) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the bounding box of all six slots of the coordinate buffer; e.g. a cubic through
     * (10.2,10.1), (10.5,10.4), (10.8,10.6) spans 0.6 by 0.5 and is small at tolerance 1.
     */
    private boolean isSmallSegment(double[] coord, double sx, double sy) {
        double maxX = coord[0];
        double minX = maxX;
        double maxY = coord[1];
        double minY = maxY;

        for (int i = 2; i < coord.length; i += 2) {
            minX = (minX < coord[i]) ? minX : coord[i];
            maxX = (maxX > coord[i]) ? maxX : coord[i];
            minY = (minY < coord[i + 1]) ? minY : coord[i + 1];
            maxY = (maxY > coord[i + 1]) ? maxY : coord[i + 1];
        }
        if ((maxX - minX < pathTolerance) && (maxY - minY < pathTolerance)) {
            return true;
        }
        return false;
    }

    private void reportDrawn(final RasterDocumentContext doc,
            final GeneralPath path, final AffineTransform af) {
        // Flagged contexts and documents without options report nothing.
        if (doc instanceof RasterFlaggedDocumentContext || doc.getOptions() == null) {
            return;
        }
        final RasterCallBackInterface manager = doc.getOptions()
                .getCallBackManager();

        if (manager != null) {
            if (contentType == ContentType.Path) {
                manager.drawnPath(af, path, this,
                        doc.getLoadedTilingPatternsTiles());
            } else if (contentType == ContentType.Text) {
                manager.drawnText(af, path, this,
                        doc.getLoadedTilingPatternsTiles());
            }
        }
    }

    /**
     * Returns an image to draw clipped to the path, or null when the pattern is absent, the path
     * bounds are empty, or the shading has already painted onto the page graphics.
     */
    private BufferedImage createShadingImage(GeneralPath path,
            RasterGraphicsState gState, RasterDocumentContext doc,
            String shadingPatternName, boolean fillPath) {
        final ShadingPattern sp = gState.getLoadedShadingPatterns().get(
                shadingPatternName);

        if (sp == null) {
            return null;
        }

        final double[] matrix = sp.getMatrix();

        Rectangle bounds = path.getBounds();
        Graphics2D ag = null;
        RasterAxialShadingPattern rasterShading = null;

        final Graphics2D g2d = doc.getGraphics2d();
        int x = bounds.x;
        int y = bounds.y;
        final int w = bounds.width;
        final int h = bounds.height;

        if ((w <= 0) || (h <= 0)) {
            return null;
        }

        // ARGB, so pixels a shading leaves untouched stay transparent when the image is drawn.
        BufferedImage bufImg = new BufferedImage(w, h,
                BufferedImage.TYPE_INT_ARGB);
        ag = bufImg.createGraphics();
        try {
            if (sp != null) {
                switch (sp.getShadingType()) {
                case FunctionBased:
                    final RasterFunctionBasedShading fShading = (RasterFunctionBasedShading) sp;

                    ag = fShading.fillColorGrid(h, w, ag, fillPath);
                    break;
                case Axial: {
                    rasterShading = (RasterAxialShadingPattern) sp;
                    if (rasterShading.getIsVertical()) {
                        // Vertical axial shadings paint into the image with extents measured from
                        // the origin, bounds size plus offset; the image returns at once and the
                        // finally block still disposes ag.
                        ag = rasterShading.paintStepped(h + y, w + x, ag,
                                fillPath);
                        return bufImg;
                    } else {
                        Color[] axialColors = rasterShading.getColorValues();
                        if (axialColors != null && axialColors.length > 1) {
                            double y1 = path.getCurrentPoint().getY();

                            // A range end of zero counts as unset: the range is seeded from this
                            // path, end at its current y and start h beyond it, e.g. y1 = 100 and
                            // h = 40 give end 100 and start 140; later paths using the same
                            // pattern keep that range.
                            if (rasterShading.getRangeEnd() == 0
                                    && rasterShading.getRangeEnd() == 0) {
                                rasterShading.setRangeEnd(y1);
                                rasterShading.setRangeStart(y1 + h);
                            }

                            // With more than 127 colors, one solid color a third of the way into
                            // the table is used, e.g. index 66 of 200.
                            if (y1 <= rasterShading.getRangeEnd()
                                    && axialColors.length > 127) {
                                g2d.setColor(axialColors[(axialColors.length - 1) / 3]);
                            } else if ((y1 <= rasterShading.getRangeEnd())
                                    && (isTextItem == false || axialColors.length < 3)) {
                                // Otherwise a cyclic vertical gradient from the first to the last
                                // color spans h pixels from the current point; text items with
                                // three or more colors skip it and keep the color setPaintColor
                                // chose.
                                GradientPaint gp = new GradientPaint(
                                        (int) path.getCurrentPoint().getX(),
                                        (int) path.getCurrentPoint().getY(),
                                        axialColors[0],
                                        (int) path.getCurrentPoint().getX(),
                                        (int) (path.getCurrentPoint().getY() + h),
                                        axialColors[axialColors.length - 1],
                                        true);
                                g2d.setPaint(gp);
                            }
                        }
                        if (fillPath) {
                            g2d.fill(path);
                        } else {
                            g2d.draw(path);
                        }
                        // painted directly on the page graphics
                        return null;
                    }
                }
                case Radial:
                    AffineTransform af = null;
                    if (matrix != null) {
                        // The pattern's vertical translation is measured from the top of the page,
                        // e.g. page height 800 and matrix[5] = 100 give 700; without a matrix the
                        // identity is used.
                        af = new AffineTransform(matrix[0], matrix[2], matrix[1],
                                matrix[3], matrix[4], doc.getPageHeight() - matrix[5]);
                    } else {
                        af = new AffineTransform(1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);
                    }
                    ((RasterRadialShading) sp).postProcessing(bounds.height, bounds.width,
                            g2d, path, af, bounds.x, bounds.y,
                            doc.getPageHeight(), fillPath);
                    // painted directly on the page graphics
                    return null;
                case CoonsPatchMeshes:
                    RasterCoonsPatchShading coonPatchShading = (RasterCoonsPatchShading) sp;
                    if (matrix != null) {
                        double[] patchMatrix = coonPatchShading.getMatrix();
                        int h1 = (int) coonPatchShading.getCoordDecode()[1].getY();
                        int w1 = (int) coonPatchShading.getCoordDecode()[0].getY();
                        // With a matrix, the area is rebuilt from the patch matrix translation,
                        // with the decode ranges' Y values as width and height, e.g. matrix[5] =
                        // 100, h1 = 50 and page height 800 put the top at 650.
                        bounds = new Rectangle((int) patchMatrix[4],
                                (int) (doc.getPageHeight() - (patchMatrix[5] + h1)), w1, h1);
                    }
                    coonPatchShading.paintPatches(g2d, bounds, fillPath);
                    break;
                }
            }
        } finally {
            // Disposes whichever graphics the shading handed back, on every exit including the
            // early returns.
            if (ag != null) {
                ag.dispose();
            }
        }
        // Reached by function-based and Coons patch shadings and by types with no case; the Coons
        // case and the unlisted types draw nothing into the image, so it stays transparent.
        return bufImg;
    }

    /**
     * Clips to the path, intersected with the state's clip path when one exists, renders the
     * tiling pattern over the path bounds, and restores the old clip even if rendering throws;
     * setClip replaces the current clip instead of intersecting with it.
     */
    private void fillWithTilingPattern(RasterDocumentContext doc,
            GeneralPath path) {
        Shape oldClip = doc.getGraphics2d().getClip();
        try {
            Area clippingPath = getGState().getClipPath();
            Area clipArea = null;

            if (clippingPath != null) {
                clipArea = new Area(clippingPath);
                clipArea.intersect(new Area(path));
            } else {
                clipArea = new Area(path);
            }
            doc.getGraphics2d().setClip(clipArea);
            RasterTilingPatternOptimizer.render(doc, path.getBounds2D(),
                    getGState());
        } finally {
            doc.getGraphics2d().setClip(oldClip);
        }
    }

    private void strokeWithTilingPattern(RasterDocumentContext doc,
            GeneralPath path) {
        Shape oldClip = doc.getGraphics2d().getClip();
        String oldFName = getGState().getFillTilingPatternName();

        try {
            Area clippingPath = getGState().getClipPath();
            // The stroked area is the path outline widened by the line width, using the state's
            // cap and join.
            BasicStroke stroke = new BasicStroke(
                    (float) getGState().getLineWidth(), getGState()
                            .getLineCap().getValue(), getGState().getLineJoin()
                            .getValue());
            Area clipArea = new Area(stroke.createStrokedShape(path));
            if (clippingPath != null) {
                Area strokeArea = clipArea;
                clipArea = new Area(clippingPath);
                clipArea.intersect(strokeArea);
            }
            doc.getGraphics2d().setClip(clipArea);
            // The stroke pattern name goes into the fill slot for the render call, which is given
            // the whole graphics state.
            getGState().setFillTilingPatternName(
                    getGState().getStrokeTilingPatternName());
            RasterTilingPatternOptimizer.render(doc, path.getBounds2D(),
                    getGState());
        } finally {
            doc.getGraphics2d().setClip(oldClip);
            // Runs even when rendering throws, so later items see the original fill pattern name.
            getGState().setFillTilingPatternName(oldFName);
        }
    }

    /**
     * Sets the color with the non-stroking alpha, then lets a non-NORMAL document mode override
     * it: the color alpha becomes the page opacity, and a blending composite is installed if the
     * converter supports the mode. The state's own mode is used only when the document mode is
     * NORMAL; paintPath restores the composite afterwards.
     */
    private void setPaintColor(Graphics2D g2d, RasterGraphicsState graphicsState,
            RasterDocumentContext page, double[] colors, GraphicsState.BlendingMode bMode) {
        if (colors != null) {
            final int argb = GraphicsUtils.toARGB(colors, graphicsState
                    .getNonStrokeAlpha());
            g2d.setColor(new Color(argb, true));
        }
        if (bMode != GraphicsState.BlendingMode.NORMAL) {
            final double opacity = page.getOpacity();

            if (colors != null) {
                final int argb = GraphicsUtils.toARGB(colors, opacity);
                g2d.setColor(new Color(argb, true));
            }

            if (PDFToRasterConverter.getBlendingModes().contains(bMode)) {
                final Composite bComposite = graphicsState
                        .createBlendingComposite(bMode, (float) getGState()
                                .getNonStrokeAlpha());
                g2d.setComposite(bComposite);
            }

        } else {
            // Falls back to the state's mode, with the non-stroking alpha as opacity.
            bMode = getGState().getBlendingMode();
            if (bMode != GraphicsState.BlendingMode.NORMAL) {
                final double opacity = getGState().getNonStrokeAlpha();

                if (colors != null) {
                    final int argb = GraphicsUtils.toARGB(colors, opacity);
                    g2d.setColor(new Color(argb, true));
                }
                if (PDFToRasterConverter.getBlendingModes().contains(bMode)) {
                    final Composite bComposite = graphicsState
                            .createBlendingComposite(bMode, (float) getGState()
                                    .getNonStrokeAlpha());
                    g2d.setComposite(bComposite);
                }
            }
        }
    }
}
