/*
 * Turns one path from the page content into SWF shapes, with separate handling for tiling-pattern
 * fills and strokes. writeToDisplayArea transforms the path by the item's matrix and then paints
 * the fill, then the stroke. A plain fill with a plain stroke becomes one shape. A pattern paint
 * narrows the shared graphics state clip to the path or to the stroke outline, then places copies
 * of a pattern sprite in a grid. Pattern sprites are kept in the context under the pattern name
 * and reused when found there. Clip and fill pattern name are restored in finally blocks.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.pdfjt.graphicsDOM.ContentPathItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;
import com.adobe.pdfjt.services.swf.utils.SWFSprite;
import com.adobe.pdfjt.services.swf.utils.SWFUtils;
import com.adobe.pdfjt.services.swf.utils.ShapeHelper;
import com.adobe.pdfjt.services.swf.utils.TypeHelper;

import flash.swf.tags.DefineShape;
import flash.swf.types.LineStyle;
import flash.swf.types.Matrix;
import flash.swf.types.Rect;
import flash.swf.types.ShapeRecord;
import flash.swf.types.aa;
import flash.swf.types.n;

import java.awt.BasicStroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

class SWFPathItem extends ContentPathItem<ClipGraphicsState> implements SWFContentItem {

    SWFPathItem(ClipGraphicsState gState, int id) {
        super(gState, id);
    }

    @Override
    public void writeToDisplayArea(DocumentContext context) {
        boolean isFill = getPathPaintingType().isFill();
        boolean isStroke = getPathPaintingType().isStroke();
        // GeneralPath.transform changes the returned path object in place.
        if (getTransformationMatrix() != null) {
            AffineTransform affineTransform = new AffineTransform(getTransformationMatrix().getValues());
            getPath().transform(affineTransform);
        }
        // With a fill pattern, the fill is tiled and the stroke still goes through the stroke
        // branch. Otherwise fill and a non-pattern stroke share one shape, and clearing isStroke
        // keeps the stroke from being drawn twice.
        if (isFill) {
            if (getGState().getFillTilingPatternName() != null) {
                writeClippedPattern((SWFContext) context);
            } else if (isStroke && getGState().getStrokeTilingPatternName() == null) {
                // fill and stroke with a single shape
                writePath(isFill, isStroke, context);
                isStroke = false;
            } else {
                writePath(isFill, false, context);
            }
            isFill = false;
        }

        if (isStroke) {
            if (getGState().getStrokeTilingPatternName() != null) {
                writeStrokePattern((SWFContext) context);
            } else {
                writePath(false, isStroke, context);
            }
            isStroke = false;
        }
    }

    /**
     * The base item gets the context before the shape is placed. Coordinates are converted using
     * the context height, and the shape goes into the current sprite with no Matrix.
     */
    private void writePath(boolean isFill, boolean isStroke, DocumentContext context) {
        if (!isFill && !isStroke)
            return;
        super.writeToDisplayArea(context);
        SWFUtils.placeObject(createDefineShape(ShapeHelper.path(
                SWFUtils.getPathString(getPath(), ((SWFContext) context).getHeight()), isFill), isFill, isStroke),
                null, ((SWFContext) context).getSprite());
    }

    /**
     * While the base item and the tiles are written, the clip is the intersection of the old clip
     * and the path. The original clip is put back in finally, even when writing throws.
     */
    private void writeClippedPattern(SWFContext c) {
        Area outerClip = getGState().getClipPath();
        try {
            Area clip2 = new Area(getGState().getClipPath());
            clip2.intersect(new Area(getPath()));
            getGState().setClipPath(clip2);
            super.writeToDisplayArea(c);
            writePatternTiles(c);
        } finally {
            getGState().setClipPath(outerClip);
        }
    }

    /**
     * Replaces the clip with the stroke outline built from line width, cap and join. The stroke
     * pattern is made the fill pattern and the outline the path because writePatternTiles reads
     * the fill pattern name and the path bounds. Clip and previous fill pattern name are restored
     * in finally.
     */
    private void writeStrokePattern(SWFContext c) {
        Area outerClip = getGState().getClipPath();
        final String prevPatternName = getGState().getFillTilingPatternName();
        try {
            BasicStroke stroke = new BasicStroke((float) getGState().getLineWidth(), getGState().getLineCap()
                    .getValue(), getGState().getLineJoin().getValue());
            GeneralPath path = getPath();

            Area clip2 = new Area(stroke.createStrokedShape(path));
            getGState().setClipPath(clip2);
            super.writeToDisplayArea(c);

            getGState().setFillTilingPatternName(getGState().getStrokeTilingPatternName());
            setPath(new GeneralPath(clip2), getPathPaintingType());

            writePatternTiles(c);
        } finally {
            getGState().setClipPath(outerClip);
            getGState().setFillTilingPatternName(prevPatternName);
        }

    }

    /**
     * Finds the pattern under the current fill pattern name and uses the bounds of the pattern's
     * clip as its cell rectangle. The pattern is rendered into a new sprite only when the context
     * holds none under that name.
     */
    private void writePatternTiles(SWFContext c) {
        SWFSprite originSprite = c.getSprite();
        final TilingPattern pattern = getGState().getLoadedTilingPatterns()
                .get(getGState().getFillTilingPatternName());

        Rectangle2D patternRect = pattern.getGState().getClipPath().getBounds2D();

        final SWFSprite patternSprite;
        SWFSprite oldPattern = c.getNamedSprite(getGState().getFillTilingPatternName());
        if (oldPattern == null) {
            oldPattern = SWFUtils.createDefineSprite("Pattern");
            patternSprite = oldPattern;

            // The sprite is registered before rendering, so any lookup of the same name during
            // rendering returns it. The current sprite is switched for rendering and restored in
            // finally.
            c.putNamedSprite(getGState().getFillTilingPatternName(), oldPattern);

            try {
                c.setSprite(oldPattern);
                //TODO: catch possible recursive references
                pattern.writeToDisplayArea(c);
            } finally {
                c.setSprite(originSprite);
            }
        } else {
            patternSprite = oldPattern;
        }

        Rectangle2D bounds = getPath().getBounds2D();
        // These are sentinel bounds handed to getClipBounds. If they stay unchanged, both loops
        // run zero times because MAX_VALUE is not below MIN_VALUE.
        int[] offsets = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};

        double[] clipBounds = GraphicsUtils.getClipBounds(pattern, bounds, patternRect, offsets);

        // m runs from offsets[1] to below offsets[3] and p from offsets[0] to below offsets[2]. A
        // cell is placed only when its offset lies inside clipBounds, edges included.
        for (int m = offsets[1]; m < offsets[3]; m++) {
            for (int p = offsets[0]; p < offsets[2]; p++) {
                double[] offset = GraphicsUtils.placeCell(p, m, pattern);
                if (offset[0] >= clipBounds[0] && offset[1] >= clipBounds[1]
                        && offset[0] <= clipBounds[2] && offset[1] <= clipBounds[3]) {
                    Matrix matrix = new Matrix();

                    // The pattern phase is added to the cell offset. The y sum is negated before
                    // conversion and rounding.
                    matrix.h = (int) Math.rint(SWFUtils
                            .toTwips(-(offset[1] + pattern.getPhase()[1])));
                    matrix.g = (int) Math.rint(SWFUtils
                            .toTwips(offset[0] + pattern.getPhase()[0]));

                    matrix.b(1, 1);

                    SWFUtils.placeObject(patternSprite.getDefineSprite(), matrix, originSprite);
                }
            }
        }
    }

    /**
     * Bounds come from the records alone, and for strokes also from the records together with the
     * base line style and miter limit. a gets the stroke-aware bounds and g the plain ones. Each
     * style list holds one entry, and setStyles is given index 1 for a list that exists and 0
     * otherwise.
     */
    private DefineShape createDefineShape(List<ShapeRecord> records, boolean isFill, boolean isStroke) {
        Rect bounds1 = ShapeHelper.getBounds(records, null, isStroke, getGState().getMiterLimit());

        aa shapeWithStyle = new aa();
        shapeWithStyle.a = records;
        ShapeHelper.setStyles(records, isStroke ? 1 : 0, isFill ? 1 : 0, 0, false);

        Rect bounds = bounds1;

        if (isFill) { //fill
            n fillStyle = createSolidFill();
            shapeWithStyle.b_3 = new ArrayList(1);
            shapeWithStyle.b_3.add(fillStyle);
        }

        if (isStroke) { //stroke
            bounds = ShapeHelper.getBounds(records, createBaseLineStyle(), isStroke, getGState().getMiterLimit());

            LineStyle lineStyle = createLineStyle();
            shapeWithStyle.c = new ArrayList();
            shapeWithStyle.c.add(lineStyle);
        }

        DefineShape defineShape = new DefineShape(83);
        defineShape.b = shapeWithStyle;
        defineShape.a = bounds;
        defineShape.g = bounds1;

        // c holds the opposite of the even-odd flag, so even-odd fills get false.
        if (isFill) {
            defineShape.c = !getPathPaintingType().isOddEven();
        }

        return defineShape;
    }

    /**
     * createDefineShape uses the uncolored base style for stroke bounds and this colored copy in
     * the shape itself.
     */
    private LineStyle createLineStyle() {
        LineStyle style = createBaseLineStyle();
        style.b = getStrokeColor();
        return style;
    }

    /**
     * a gets the line width times 20, rounded to nearest with ties to even, so 1.5 becomes 30. The
     * join ordinal is shifted by 4 and the cap ordinal by both 6 and 8, so join 1 with cap 2 gives
     * 16 + 128 + 512 = 656. The miter limit is stored as fixed8 only for join ordinal 2.
     */
    private LineStyle createBaseLineStyle() {
        LineStyle lineStyle = new LineStyle();
        lineStyle.a = (int) StrictMath.rint(getGState().getLineWidth() * 20);

        int mode = 0;
        mode |= getGState().getLineJoin().ordinal() << 4;
        mode |= getGState().getLineCap().ordinal() << 6;
        mode |= getGState().getLineCap().ordinal() << 8;
        if (getGState().getLineJoin().ordinal() == 2) {
            lineStyle.d = TypeHelper.fixed8(getGState().getMiterLimit());
        }
        lineStyle.c = mode;

        return lineStyle;
    }

    /**
     * The solid fill uses the fill color at the non-stroke alpha, packed as ARGB.
     */
    private n createSolidFill() {
        n fill = new n();
        fill.b = getFillColor();
        fill.a = 0;
        return fill;
    }

    private int getFillColor() {
        return GraphicsUtils.toARGB(getGState().getFillColorValues(),
                getGState().getNonStrokeAlpha());
    }

    /**
     * Strokes use the stroke alpha, unlike fills.
     */
    private int getStrokeColor() {
        return GraphicsUtils.toARGB(getGState().getStrokeColorValues(), getGState().getStrokeAlpha());
    }
}
