package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.ContentItem;
import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.GraphicsState;
import com.adobe.pdfjt.graphicsDOM.utils.GraphicsUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.HashMap;

/**
 * Graphics state for raster output. It applies the stroke, clip and soft mask to the Graphics2D
 * held by a RasterDocumentContext.
 */
public class RasterGraphicsState extends GraphicsState {

    private RasterXObject softMask;
    private Area clipArea;

    public RasterGraphicsState() {
        clipArea = null;

        softMask = null;
    }

    /**
     * Writes the graphics state to the display area
     *
     * @param p_context context object containing all the information necessary
     *                  to write the graphics state to display area
     */
    @Override
    public <W extends DocumentContext> void writeToDisplayArea(W p_context) {
        // The stroke is set before the early return, so flagged and overprint contexts still get
        // it. Only the clip and soft-mask steps are skipped for them.
        RasterDocumentContext l_context = (RasterDocumentContext)p_context;
        GeneralPath path = null;
        Area currentClipArea = getClipPath();
        if (currentClipArea != null) {
            path = new GeneralPath (currentClipArea);
            if (l_context.isScale()) {
                AffineTransform l_scaletransform = new AffineTransform();
                l_scaletransform.scale(l_context.getWidthScalingFactor(),
                        l_context.getHeightScalingFactor());
                path.transform(l_scaletransform);
            }
        }
        applyDashStroke (l_context.getGraphics2d(), l_context.getPageHeight());

        // Flagged contexts (used to render pattern tiles) and overprint passes (used while a soft
        // mask renders offscreen) keep their current clip. This stops nested states from replacing
        // it.
        if ((l_context instanceof RasterFlaggedDocumentContext) || l_context.isOverprint())
            return;

        Shape currentClip = l_context.getGraphics2d().getClip();

        if (path != null && ! (l_context instanceof RasterFlaggedDocumentContext)) {
            // The clip path is flipped against the page height so that y is measured from the top,
            // as Graphics2D expects.
            l_context.flipPath (path, l_context.getPageHeight());
        }

        // set the clip only if it's not the same
        if (currentClip == null ||
                !(currentClip instanceof GeneralPath) ||
                !GraphicsUtils.equalPaths(path, (GeneralPath)currentClip)) {
            // When there is no clip path, path is null and setClip(null) removes the clip.
            l_context.getGraphics2d().setClip(path);
        }

        if (softMask != null) {
            applySoftMask(l_context);
        }

        // A clip area built by applySoftMask is set after the path clip and replaces it.
        if (this.getClipArea() != null) {
            l_context.getGraphics2d().setClip(this.getClipArea());
        }
    }


    /**
     * Copies the dash array to floats for BasicStroke. An empty dash array or a negative phase
     * gives a solid stroke. A missing line join becomes 0, which is BasicStroke.JOIN_MITER.
     */
    void applyDashStroke (Graphics2D p_graphics, double p_height) {
        double[] l_dashArray = this.getDashArray();
        float [] l_dashFloatArray = new float[l_dashArray.length];
        for (int i = 0; i < l_dashArray.length; i++) {
            l_dashFloatArray[i] = (float)l_dashArray[i];
        }
        int cap = this.getLineCap().getValue();
        int join = 0;
        if (this.getLineJoin() != null) {
            join = this.getLineJoin().getValue();
        }
        float miterLimit = (float)this.getMiterLimit();
        if (this.getDashPhase() >= 0 && l_dashFloatArray.length != 0) {
            p_graphics.setStroke(new BasicStroke((float)this.getLineWidth(),
                    cap, join, miterLimit,
                    l_dashFloatArray, (float)this.getDashPhase()));
        }
        else {
            p_graphics.setStroke(new BasicStroke((float) this.getLineWidth(),
                    cap, join, miterLimit));
        }
    }

    Composite createBlendingComposite(BlendingMode p_blendingMode, float p_alpha) {
        return new BlendingComposite(p_blendingMode, p_alpha);
    }

    /**
     * Renders the soft mask into a page-sized ARGB image. Within the clip/mask intersection, each
     * pixel that differs from the backdrop writes bits into the main image and adds to a new clip
     * area. That area becomes both this state's clip area and the current clip.
     */
    private void applySoftMask (RasterDocumentContext p_documentContext) {
        int l_pageWidth = p_documentContext.getPageWidth();
        int l_pageHeight = p_documentContext.getPageHeight();

        double [] l_bbox = softMask.getBBox();
        // The y origin is flipped against page height. Example: page height 792, bbox {0, 100,
        // 200, 300} gives the rectangle (0, 492, 200, 200).
        Rectangle2D.Double softMaskBBox = new Rectangle2D.Double (l_bbox[0], l_pageHeight - Math.max (l_bbox[1], l_bbox[3]),
                Math.abs (l_bbox[2] - l_bbox[0]), Math.abs (l_bbox[3] - l_bbox[1]));
        BufferedImage l_newImage = new BufferedImage(l_pageWidth, l_pageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D l_saveGraphics = p_documentContext.getGraphics2d();
        Graphics2D l_graphics = p_documentContext.getGraphics2d();

        Rectangle2D clippingBBox = l_graphics.getClipBounds();
        if (clippingBBox == null)
            clippingBBox = new Rectangle2D.Double(0, 0, l_pageWidth, l_pageHeight);
        Rectangle2D intersectBBox = new Rectangle2D.Double();

        intersectBBox = clippingBBox.createIntersection(softMaskBBox);

        // Rectangle2D.createIntersection gives a negative width or height when the rectangles do
        // not overlap. In that case the whole clip bounds are used instead.
        if (intersectBBox.getWidth() < 0 || intersectBBox.getHeight() < 0)
            intersectBBox.setRect(clippingBBox);

        l_graphics.setClip(intersectBBox);
        BufferedImage l_mainImage = p_documentContext.getImage();

        Area newClipArea = new Area();

        int backdropColor = getBackdropColor();
        Color color = new Color(backdropColor);
        int red = color.getRed();
        int green = color.getGreen();
        int blue= color.getBlue();

        try {
            // Overprint makes nested RasterGraphicsState writes return before touching the clip.
            // The finally block restores the graphics, the image and overprint even if mask
            // rendering throws.
            p_documentContext.setGraphics2d(l_newImage.createGraphics());
            p_documentContext.setOverprint(true);
            softMask.writeToDisplayArea(p_documentContext);
        }
        finally {
            p_documentContext.setOverprint(false);
            p_documentContext.setGraphics2d(l_saveGraphics);
            p_documentContext.setImage(l_mainImage);
        }

        int startX = (int)intersectBBox.getMinX();
        int startY = (int)intersectBBox.getMinY();

        // A negative minimum would index outside the raster arrays
        if (startX < 0) {
            startX = 0;
        }
        if (startY < 0) {
            startY = 0;
        }
        int[] l_BBoxRaster = new int[l_pageWidth * l_pageHeight];
        int[] l_maskImage = new int[l_pageWidth * l_pageHeight];
        // The main image must be backed by a DataBufferInt. Writes through this array change the
        // main image pixels directly.
        int[] l_mainImageRaster = ((DataBufferInt) l_mainImage.getRaster().getDataBuffer()).getData();
        int[] l_maskRaster = ((DataBufferInt) l_newImage.getRaster().getDataBuffer()).getData();

        // This map maintains an entry for each row of the clip area. It keeps track of the lowest and the
        // highest X value for each row when an entry can be added to clip area.
        HashMap<Integer, int[]> rows = new HashMap<Integer, int[]>();

        // The loops are bounded by both the intersection box and the page size, so index stays
        // inside the page-sized arrays.
        for (int y = startY; y < startY + intersectBBox.getHeight() && y < l_pageHeight; y++) {
            for (int x = startX; x < startX + intersectBBox.getWidth() && x < l_pageWidth; x++){
                int index = (y * l_pageWidth) + x;

                // Skip backdrop pixels and pixels within the color tolerance of the backdrop.
                if (l_maskRaster[index] == backdropColor
                        || isWithinColorTolerance(l_maskRaster[index], red, green, blue)) {
                    continue;
                }
                // ANDing with ~0 keeps the pixel unchanged; the red byte of the
                // mask-minus-backdrop difference is moved into the alpha byte and ORed in.
                // Example: mask 0xFF804020 minus backdrop 0xFF000000 gives red byte 0x80, so
                // 0x80000000 is ORed in.
                l_mainImageRaster[index] = (l_mainImageRaster[index] & ~0) |
                        (((l_maskRaster[index] - backdropColor) & 0xff0000) << 8);

                // Runs are kept per row. An adjacent x extends the run. A gap flushes the run as a
                // one-pixel-high rectangle, and a new run starts at x.
                if (rows.containsKey(y)) {
                    int[] xValues = rows.get(y);

                    if (x == (xValues[1] + 1)) { // increase the width
                        xValues[1] = x;
                        rows.put(y, xValues);
                    } else {
                        newClipArea.add(new Area(new Rectangle2D.Double(xValues[0], y, xValues[1] + 1 - xValues[0], 1)));
                        rows.remove(y);
                    }
                }
                if (!rows.containsKey(y)) {
                    int[] xValues = new int[2];
                    xValues[0] = x;
                    xValues[1] = x;
                    rows.put(y, xValues);
                }
            }
            // Flushes the run still open at the end of the row.
            if (rows.containsKey(y)) {
                int[] xValues = rows.get(y);
                newClipArea.add(new Area(new Rectangle2D.Double(xValues[0], y, xValues[1] + 1 - xValues[0], 1)));
            }
        }

        rows.clear();
        this.setClipArea(newClipArea);
        l_graphics.setClip(newClipArea);
    }

    /**
     * Checks if two colors match within a color tolerance.
     *
     * @param rgb - RGB value
     * @param r - Red
     * @param g - Green
     * @param b - Blue
     * @return true if the color distance is at most the tolerance
     */
    private boolean isWithinColorTolerance(int rgb, int r, int g, int b) {
        // Weighted RGB distance in which the red and blue weights depend on the mean red. Alpha is
        // not compared, so an exact match of the colour is within the tolerance. Example: black
        // against pure red gives mean 127 (integer division) and distance about 403. Black against
        // white, the largest distance, gives about 765; one step in each channel gives 3.
        final double MAX_DISTANCE = 8;
        Color colorFromRGB = new Color(rgb);
        int r1 = colorFromRGB.getRed();
        int g1 = colorFromRGB.getGreen();
        int b1 = colorFromRGB.getBlue();

        int r2 = r;
        int g2 = g;
        int b2 = b;

        int deltaR = r1 - r2;
        int deltaG = g1 - g2;
        int deltaB = b1 - b2;

        double redAverage = (r1 + r2) / 2;
        double distance = Math.sqrt(
                (2.0 + redAverage/256) * deltaR * deltaR +
                        4.0 * deltaG * deltaG +
                        (2.0+(255.0-redAverage)/256) * deltaB * deltaB);

        if (distance <= MAX_DISTANCE)
            return true;
        else
            return false;
    }


    @Override
    public void setGraphicsStateSoftMask(ContentItem p_softMask) {
        // The soft mask must be a RasterXObject; any other ContentItem throws ClassCastException
        // here.
        softMask = (RasterXObject)p_softMask;
    }

    @Override
    public ContentItem getGraphicsStateSoftMask() {
        return softMask;
    }

    Area getClipArea() {
        return clipArea;
    }

    void setClipArea (Area p_clipArea) {
        clipArea = p_clipArea;
    }

}
