/*
 * Fills a clip rectangle with a tiling pattern on the page graphics. render builds an instance,
 * init resolves the pattern from the graphics state's fill pattern name, and renderTiles gets one
 * tile image from loadTile, which caches tiles per name in the document context. renderTiles then
 * draws that tile at each pattern cell that covers the clip. A tile of at most one pixel is
 * replaced by a solid fill of the clip. buildRepeatedTile and its helpers merge many copies into
 * one image by square-root decomposition, keeping the intermediate strips in cellImages.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.TextState;
import com.adobe.pdfjt.graphicsDOM.TilingPattern;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RasterFormatException;
import java.util.HashMap;

public class RasterTilingPatternOptimizer {

    private RasterDocumentContext context;
    private Rectangle2D clipRect;
    private RasterGraphicsState graphicsState;
    private String patternName;

    private TilingPattern<? extends GraphicsState, ? extends TextState, ? extends ContentItem<? extends GraphicsState>> pattern;
    private Rectangle2D patternBounds;

    private Graphics2D graphics;
    /**
     * Set by loadTile when the tile would be at most 1×1 pixel; renderTiles then fills the clip
     * with fillColor instead of drawing images.
     */
    private boolean singleColorFill = false;
    private Color fillColor = null;
    private BufferedImage tileImage;
    /**
     * Scratch cache used while building a repeated tile: key n maps to an image holding n copies;
     * buildRepeatedTile seeds key 1 and clears the map when it is done.
     */
    private HashMap<Integer, BufferedImage> cellImages = new HashMap<Integer, BufferedImage>();
    private Integer maxCellArea = 5000;
    /**
     * Reset to false by init; when true, renderTiles draws one prebuilt image of all cells instead
     * of one image per cell.
     */
    private boolean singleCell;


    RasterTilingPatternOptimizer (RasterDocumentContext p_context, Rectangle2D p_clipRect,
            RasterGraphicsState p_graphicsState) {
        context = p_context;
        clipRect = p_clipRect;
        graphicsState = p_graphicsState;
        patternName = graphicsState.getFillTilingPatternName();
    }


    /**
     * Returns the tile image, or null when the pattern name does not resolve or the fill was a
     * single colour.
     */
    static BufferedImage render(RasterDocumentContext p_context, Rectangle2D p_clipRect,
            RasterGraphicsState p_graphicsState) {

        RasterTilingPatternOptimizer l_tilingPatternOptimizer = new RasterTilingPatternOptimizer(
                p_context, p_clipRect, p_graphicsState);
        l_tilingPatternOptimizer.init();
        return l_tilingPatternOptimizer.renderTiles();
    }

    /**
     * Resets the per-call flags and takes patternBounds from the pattern's own clip path;
     * patternBounds stays unset when the name does not resolve, and renderTiles then returns
     * early.
     */
    private void init() {
        pattern = (TilingPattern) graphicsState.getLoadedTilingPatterns().get(patternName);

        if (pattern != null) {
            patternBounds = pattern.getGState().getClipPath().getBounds2D();
        }

        graphics = context.getGraphics2d();
        singleColorFill = false;
        fillColor = null;
        singleCell = false;
    }


    private BufferedImage renderTiles() {
        if ( pattern == null ) {
            return null;
        }

        double[] l_bbox = pattern.getBBox();
        // loadTile must run before the flags are read, because it is what sets singleColorFill and
        // fillColor.
        loadTile(patternName);

        // Without a clip rect only the tile itself is returned.
        if (clipRect == null) {
            return tileImage;
        }

        // Starts as an empty range; after getClipBounds, entries 0 and 2 bound the column indices
        // and entries 1 and 3 the row indices, with the upper ends exclusive in the loops below.
        int[] bounds = new int[] {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};

        // Fills the cell index range and returns the coordinate bounds of the cells to draw.
        double[] cellBounds =
                GraphicsUtils.getClipBounds(pattern, clipRect, patternBounds, bounds);

        int rowCount = bounds[3] - bounds[1];
        int columnCount = bounds[2] - bounds[0];
        boolean cellTooLarge = rowCount * columnCount > maxCellArea;

        // Single-colour tiles skip cell placement: the whole clip rectangle takes the pattern's
        // fill colour, and null is returned.
        if (singleColorFill) {
            graphics.setColor(fillColor);
            graphics.fill(clipRect);
            return null;
        }
        double[] offset;

        if (singleCell) {
            // One image covering every cell is placed at the first cell, and its y is flipped
            // against the page height; for example, a cell y of 100 with zero phase and bbox
            // origin on a 792-high page lands at 692.
            BufferedImage repeatedTile = buildRepeatedTile(tileImage, rowCount, columnCount, bounds);
            offset = GraphicsUtils.placeCell(bounds[0], bounds[1], pattern);
            AffineTransform cellTransform = new AffineTransform();

            double cellY = offset[1] + pattern.getPhase()[1] + l_bbox[1]; // get cell y coordinate
            cellTransform.translate(offset[0] + pattern.getPhase()[0] - l_bbox[0],
                                    context.getPageHeight() - cellY);

            drawCell(singleColorFill, graphics, fillColor, cellTransform, repeatedTile);
        }
        else {
            for (int row = bounds[1]; row < bounds[3]; row++) {
                for (int col = bounds[0]; col < bounds[2]; col++) {
                    offset = GraphicsUtils.placeCell(col, row, pattern);

                    // Only cells whose placed origin lies within cellBounds, edges included, are
                    // drawn; the rest of the index range is skipped.
                    if (offset[0] >= cellBounds[0] && offset[1] >= cellBounds[1] &&
                            offset[0] <= cellBounds[2] && offset[1] <= cellBounds[3]) {
                        AffineTransform cellTransform = new AffineTransform();
                        // Here the bbox origin is subtracted on both axes and y is not flipped;
                        // for example, offset (30, 40), phase (5, 5) and bbox origin (10, 10) give
                        // a translation of (25, 35).
                        double cellY = offset[1] + pattern.getPhase()[1] - l_bbox[1];

                        cellTransform.translate(offset[0] + pattern.getPhase()[0] - l_bbox[0], cellY);
                        drawCell(singleColorFill, graphics, fillColor, cellTransform, tileImage);
                    }
                }
            }
        }

        return tileImage;
    }


    private BufferedImage buildRepeatedTile(
            BufferedImage tileImage, int rowCount, int columnCount, int[] bounds) {
        // Key 1 holds the single tile, which ends the square-root recursion in both span builders.
        cellImages.put(1, tileImage);
        double[] l_bbox = pattern.getBBox();

        try {
            double[] xStep = pattern.getXStep();
            double patternWidth = l_bbox[2] - l_bbox[0];
            // First, rowCount copies are laid out along x, spaced by twice the absolute x step.
            tileHorizontalSpan(rowCount, (int) patternWidth, Math.abs(xStep[0] * 2));
            BufferedImage column1 = cellImages.get(rowCount);
            cellImages.clear();
            // column2 starts transparent; when the x step has no vertical part it stays blank and
            // becomes the key-1 image for the vertical pass.
            BufferedImage column2 = new BufferedImage(column1.getWidth(), column1.getHeight(), BufferedImage.TYPE_INT_ARGB);

            // Only when the x step has a vertical part, draw the strip and a shifted copy of it
            if (xStep[1] != 0) {
                Graphics2D column2Graphics = column2.createGraphics();
                AffineTransform cellTransform = new AffineTransform();

                column2Graphics.drawImage(column1, cellTransform, null);
                cellTransform.translate(xStep[0], xStep[1]);
                column2Graphics.drawImage(column1, cellTransform, null);
            }
            cellImages.put(1, column2);
            double[] yStep = pattern.getYStep();
            double patternHeight = l_bbox[3] - l_bbox[1];
            // The vertical pass stacks columnCount copies of the key-1 image, spaced by the
            // absolute y part of the y step, and leaves the result under key columnCount.
            tileVerticalSpan(columnCount, (int) patternHeight, column1.getWidth(), Math.abs(yStep[1]));

            return cellImages.get(columnCount);
        }
        finally {
            // The map is cleared even when building throws, so no strip carries over into a later
            // call.
            cellImages.clear();
        }
    }


    /**
     * With r = floor(sqrt(rowCount)), this uses the cached r-strip if there is one, or builds it
     * first by recursion. The offset that the inner call returns becomes the block height of the
     * outer one.
     */
    private double tileVerticalSpan(int rowCount, int patternHeight, int imageWidth, double cellHeight) {
        int rootOfRowCount = (int) Math.sqrt(rowCount);
        double nextCellY;

        if (cellImages.containsKey(rootOfRowCount)) {
            nextCellY = buildVerticalStrip(
                    rowCount, rootOfRowCount, patternHeight, cellHeight, imageWidth);
        } else {
            nextCellY = tileVerticalSpan(rootOfRowCount, patternHeight, imageWidth, cellHeight);
            nextCellY = buildVerticalStrip(rowCount, rootOfRowCount, patternHeight, nextCellY, imageWidth);
        }

        return nextCellY;
    }


    /**
     * Draws rowCount / maxStep whole blocks cellHeight apart, passes the leftover count to
     * drawVerticalRemainder and caches the image under rowCount; for 10 rows with maxStep 3 and
     * block height 3h, blocks go at 0, 3h and 6h, and the one leftover row at 9h.
     */
    private double buildVerticalStrip(int rowCount, int maxStep, int patternHeight, double cellHeight, int imageWidth) {
        int stripCount = rowCount / maxStep;
        int remainderCount = rowCount - (stripCount * maxStep);
        double nextCellY;
        BufferedImage previousImage = cellImages.get(maxStep);
        BufferedImage newImage;
        double stripHeight = cellHeight * ((double) rowCount / (double) maxStep) * stripCount;
        newImage = new BufferedImage(imageWidth, (int) Math.ceil(stripHeight), BufferedImage.TYPE_INT_ARGB);
        Graphics2D newImageG2D = newImage.createGraphics();

        for(int i = 0; i < stripCount; i++) {
            AffineTransform at = new AffineTransform();
            at.translate(0, cellHeight * i);
            newImageG2D.drawImage(previousImage, at, null);
        }

        nextCellY = cellHeight * stripCount;

        drawVerticalRemainder(newImageG2D, remainderCount, nextCellY,
                rowCount, maxStep, stripCount, cellHeight);
        cellImages.put(rowCount, newImage);

        return nextCellY;
    }

    private void drawVerticalRemainder(Graphics2D newImageG2D, int remainderCount,
            double nextCellY, int rowCount, int maxStep, int threshold, double cellHeight) {

        // Each level switches to blocks of floor(sqrt(maxStep)) copies whose height is cellHeight
        // / maxStep, draws as many as fit, and recurses on what is left; at block size 1 every
        // remaining copy is drawn, so the count reaches 0.
        if (remainderCount > 0) {
            int newMaxStep = (int) Math.sqrt(maxStep);
            double newCellHeight = cellHeight / maxStep;
            if (remainderCount >= newMaxStep) {
                int newThreshold = remainderCount / newMaxStep;
                remainderCount = remainderCount - (newThreshold * newMaxStep);
                BufferedImage previousImage = cellImages.get(newMaxStep);
                for (int i = 0; i < newThreshold; i++) {
                    AffineTransform at = new AffineTransform();
                    at.translate(0, nextCellY + newCellHeight * i);
                    newImageG2D.drawImage(previousImage, at, null);
                }
                nextCellY = nextCellY + newCellHeight * newThreshold;
            }

            drawVerticalRemainder(newImageG2D, remainderCount, nextCellY, rowCount, newMaxStep, maxStep / newMaxStep, newCellHeight);
        }
    }


    /**
     * Same scheme along x as tileVerticalSpan; for 10 columns it first builds a 3-strip from key
     * 1, since floor(sqrt(10)) is 3 and floor(sqrt(3)) is 1.
     */
    private double tileHorizontalSpan(int columnCount, int patWidth, double cellWidth) {
        int rootOfColumnCount = (int) Math.sqrt(columnCount);
        double nextCellX;

        if (cellImages.containsKey(rootOfColumnCount)) {
            nextCellX = buildHorizontalStrip(
                    columnCount, rootOfColumnCount, patWidth, cellWidth);
        }
        else {
            double nextCellSpan = tileHorizontalSpan(rootOfColumnCount, patWidth, cellWidth);
            nextCellX = buildHorizontalStrip(columnCount, rootOfColumnCount, patWidth, nextCellSpan);
        }

        return nextCellX;
    }


    /**
     * The width is cellWidth × columnCount / lowerlevelTileCount rounded up, and the height
     * follows the lower-level strip; 10 columns from a 3-strip of width 3w give width 10w, blocks
     * at 0, 3w and 6w, and the last column at 9w.
     */
    private double buildHorizontalStrip(
            int columnCount, int lowerlevelTileCount, int imageHeight, double cellWidth) {
        int stripCount = columnCount / lowerlevelTileCount;
        int remainderCount = columnCount - (stripCount * lowerlevelTileCount);
        double nextCellX;
        BufferedImage previousImage = cellImages.get(lowerlevelTileCount);
        BufferedImage newImage;
        double stripWidth = cellWidth * ((double) columnCount / (double) lowerlevelTileCount);
        newImage = new BufferedImage(
                (int) Math.ceil(stripWidth), (int) Math.ceil(previousImage.getHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D newImageG2D = newImage.createGraphics();

        for(int i = 0; i < stripCount; i++) {
            AffineTransform at = new AffineTransform();
            at.translate(cellWidth * i, 0);
            newImageG2D.drawImage(previousImage, at, null);
        }

        nextCellX = cellWidth * stripCount;

        drawHorizontalRemainder(
                newImageG2D, remainderCount, nextCellX,
                columnCount, lowerlevelTileCount, stripCount, cellWidth);
        cellImages.put(columnCount, newImage);

        return nextCellX;
    }


    /**
     * Mirrors drawVerticalRemainder along x: blocks shrink to floor(sqrt) of the previous size,
     * and the width is divided by the previous copy count.
     */
    private void drawHorizontalRemainder(
            Graphics2D newImageG2D, int remainderCount, double nextCellX,
            int columnCount, int lowerlevelTileCount, int threshold, double cellWidth) {

        if (remainderCount > 0) {
            int newMaxStep = (int) Math.sqrt(lowerlevelTileCount);
            double newCellWidth = cellWidth / lowerlevelTileCount;

            if (remainderCount >= newMaxStep) {
                int newThreshold = remainderCount / newMaxStep;
                remainderCount = remainderCount - (newThreshold * newMaxStep);
                BufferedImage previousImage = cellImages.get(newMaxStep);

                for (int i = 0; i < newThreshold; i++){
                    AffineTransform at = new AffineTransform();
                    at.translate(nextCellX + newCellWidth * i, 0);
                    newImageG2D.drawImage(previousImage, at, null);
                }

                nextCellX = nextCellX + newCellWidth * newThreshold;
            }

            drawHorizontalRemainder(
                    newImageG2D, remainderCount, nextCellX,
                    columnCount, newMaxStep, lowerlevelTileCount / newMaxStep, newCellWidth);
        }
    }


    /**
     * On a cache miss, renders the pattern into a new ARGB image sized from patternBounds times
     * the page scaling factors, at least 1 pixel each way; for example, a bound 0.4 wide at factor
     * 2 gives 0.8, which is raised to 1.
     */
    private BufferedImage loadTile (String tilingPatternName) {
        double[] l_bbox = pattern.getBBox();
        HashMap <String, BufferedImage> tiles = context.getLoadedTilingPatternsTiles();
        double heightFactor = context.getHeightScalingFactor();
        double widthFactor = context.getWidthScalingFactor();

        if (tiles != null && tiles.containsKey(tilingPatternName)) {
            tileImage = tiles.get(tilingPatternName);
        }
        else {
            double doubleWidth = patternBounds.getWidth() * widthFactor;
            double doubleHeight = patternBounds.getHeight() * heightFactor;
            int imageWidth = doubleWidth < 1 ? 1 : GraphicsUtils.rint(doubleWidth);
            int imageHeight = doubleHeight < 1 ? 1 : GraphicsUtils.rint(doubleHeight);
            RasterFlaggedDocumentContext l_RasterContext = new RasterFlaggedDocumentContext();

            // A tile no larger than one pixel is neither rendered nor cached; its colour comes
            // from the pattern's fill colour values with this graphics state's non-stroke alpha.
            if (imageHeight <= 1
                && imageWidth <= 1) {
                singleColorFill = true;
                fillColor = new Color(GraphicsUtils.toARGB(pattern.getGState().getFillColorValues(),
                        graphicsState.getNonStrokeAlpha()), true);
                return null;
            }

            tileImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
            // The tile gets its own flagged context whose page height is the tile height, so paths
            // flipped against the page height land inside the tile.
            l_RasterContext.setPageHeight(imageHeight);

            try {
                AffineTransform transform = new AffineTransform();
                Graphics2D l_graphics = tileImage.createGraphics();
                double [] scale = pattern.getScale();

                // Because translate is set before scale, points are scaled first and then shifted
                // by the negated bounds origin.
                transform.translate(-patternBounds.getX(), -patternBounds.getY());
                transform.scale(scale[0], scale[1]);

                // The flag marks a mirrored scale of -1 on either axis, or a bbox that does not
                // start at the origin.
                if (scale[0] == -1 || scale[1] == -1 ||
                        l_bbox[0] != 0 || l_bbox[1] != 0) {
                    l_RasterContext.setFlag(true);
                }
                l_RasterContext.setWidthScalingFactor(widthFactor);
                l_RasterContext.setHeightScalingFactor(heightFactor);

                // The transform is applied only when the bounds have a non-negative y origin;
                // otherwise the pattern draws untransformed.
                if (patternBounds.getY() >= 0) {
                    l_graphics.transform(transform);
                }

                l_RasterContext.setGraphics2d(l_graphics);
                pattern.writeToDisplayArea(l_RasterContext);
            }
            finally {
                // Runs even when rendering the pattern throws: the main graphics is restored, the
                // tile is cached under its name, and the flag is cleared.
                context.setGraphics2d(graphics);
                tiles.put(tilingPatternName, tileImage);
                l_RasterContext.setFlag(false);
            }
        }

        return tileImage;
    }

    /**
     * Either fills one pixel in fillColor at the rounded translation, or draws the image through
     * the transform; renderTiles passes singleColorFill, which is false by the time cells are
     * drawn.
     */
    private void drawCell(
            boolean isSingleColor, Graphics2D graphics, Color fillColor,
            AffineTransform transform, BufferedImage image) {
        if (isSingleColor) {
            graphics.setColor(fillColor);
            graphics.fillRect(
                    GraphicsUtils.rint(transform.getTranslateX()),
                    GraphicsUtils.rint(transform.getTranslateY()), 1, 1);
        }
        else {
            try {
            graphics.drawImage(image, transform, null);
            }
            catch (RasterFormatException e) {
                // A cell that cannot be drawn is skipped
            }
        }
    }
}
