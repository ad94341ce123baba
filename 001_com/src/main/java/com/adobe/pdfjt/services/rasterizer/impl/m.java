package com.adobe.pdfjt.services.rasterizer.impl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Handle Radial Shadings when java.awt.RadialGradientPaint is not available.
 */
class m extends RasterRadialShading  {
    
    public m(RasterGraphicsState gstate, int shadingType)
    {
        super(gstate, shadingType);
    }
    
    /**
     * Rasterize radial shading by drawing circles.
     */
    void writeToDisplayArea(RasterDocumentContext dContext) {
        shadingPath = getCurrentShadingPath();
        dContext.flipPath(shadingPath, dContext.getPageHeight());
        // Passes an identity transform and a pageEnd of 0; pageHeight and isShFill are not read in
        // drawGradientCircles, which is why null can be passed.
        drawGradientCircles(getHeight(), getWidth(), dContext.getGraphics2d(), shadingPath, new AffineTransform(), 0, 0, null, null);
    }
    
    /**
     * 
     * @param height Height of ColorBuffer
     * @param width
     * @param gshadi graphics to draw into
     * @param shadingPath Document space shading path
     * @param currentTransform
     * @param yTrans
     * @param pageEnd y translation of the drawing transform
     * @param pageHeight
     * @param isShFill
     * @return Current graphics2d
     */
    Graphics2D drawGradientCircles(Integer height, Integer width, Graphics2D gshadi, GeneralPath shadingPath, AffineTransform currentTransform, Integer yTrans, Integer pageEnd,Integer pageHeight, Boolean isShFill) {
        final Color[] Colors = this.getColors();
        final double[][] circleInfo = this.getCircleInfo();
        gshadi.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        if(Colors != null) {
            if (getIsCircle()) {// Draw circles in region defined by double coordinates
                // Keeps the scale and shear of currentTransform but replaces its y translation
                // with pageEnd.
                AffineTransform rotated = new AffineTransform(currentTransform.getScaleX(), currentTransform.getShearY(), currentTransform.getShearX(), currentTransform.getScaleY(), currentTransform.getTranslateX(), pageEnd);
                if (getIsSingleCircle()) {
                    double r1 = circleInfo[0][2];// circle radius
                    Ellipse2D.Double e = new Ellipse2D.Double(circleInfo[0][0] - r1, height.intValue() - circleInfo[0][1] - r1, 2 * r1, 2 * r1);// y is flipped
                    drawEllipse(e, Colors[0], gshadi, rotated,true);
                    // Fills e a second time, untransformed, in the color drawEllipse just set.
                    gshadi.fill(e);
                } else {
                    double r1 = 0.0;
                    // Needs at least Colors.length - 1 rows of three values. Every circle uses
                    // circle 0's center with its own radius, and each fill paints the path outside
                    // that circle over the previous fills.
                    for (int i = 0; i < Colors.length -1; i++) {
                        r1 = circleInfo[i][2];// circle radius
                        Ellipse2D.Double e = new Ellipse2D.Double(circleInfo[0][0] - r1, height.intValue() - circleInfo[0][1] - r1, 2 * r1, 2 * r1);// y is flipped
                        fillWithHole(gshadi, rotated, shadingPath, Colors[i], e);
                    }
                    // The length check keeps the row index Colors.length - 2 from going negative;
                    // both extensions reuse the radius of the last circle drawn in the loop.
                    if (getIsExtendBefore() && Colors.length >= 2 ) {// Extend before
                        r1 = circleInfo[Colors.length - 2][2];
                        Ellipse2D.Double e = new Ellipse2D.Double(circleInfo[0][0] - r1, height.intValue() - circleInfo[0][1] - r1, 2 * r1, 2 * r1);// y is flipped
                        fillWithHole(gshadi, rotated, shadingPath, Colors[0], e);
                    }
                    if (getIsExtendAfter() && Colors.length >= 2) {
                        r1 = circleInfo[Colors.length - 2][2];
                        Ellipse2D.Double e = new Ellipse2D.Double(circleInfo[0][0] - r1, height.intValue() - circleInfo[0][1] - r1, 2 * r1, 2 * r1);// y is flipped
                        fillWithHole(gshadi, rotated, shadingPath, Colors[Colors.length - 1], e);
                    }
                }
            } else {// Draw circles that are rings. Double coordinates
                // Unlike the circle branch, the x translation is negated here.
                AffineTransform rotated = new AffineTransform(currentTransform.getScaleX(), currentTransform.getShearY(), currentTransform.getShearX(), currentTransform.getScaleY(), -currentTransform.getTranslateX(), pageEnd);
                double x = 0;
                double y = 0;
                double w = 0;
                double h = 0;
                // Only the position is multiplied, not the size: row (10, 20, 5) gives x 14.5, y
                // 29, w = h = 10.
                double scale = 1.45;
                // Needs as many circleInfo rows as colors; x and y are used as the top-left
                // corner, not the center.
                for (int i = 0; i < Colors.length; i++) {
                    x = scale*(circleInfo[i][0]);
                    y = scale*(circleInfo[i][1]);
                    w = 2.0 * (circleInfo[i][2]);
                    h = w;
                    drawRing(x, y, w, h, Colors[i], gshadi, height, rotated);
                }
            }
        }
        return gshadi;
    }
    /**
     * Draw circle/ellipse at (x,y) with width w and height h
     */
    private void drawRing(double x, double y, double w, double h, Color col, Graphics2D g, double height, AffineTransform rotated) {
        drawEllipse(new Ellipse2D.Double(x, height - y, w, h), col, g, rotated, false);// displace y (start from top).
        // The three outlines share a top-left corner and differ by one unit in size.
        drawEllipse(new Ellipse2D.Double(x, height - y, w - 1.0, h - 1.0), col, g, rotated, false);// small delta need to prevent aliasing between, kind of solid.
        drawEllipse(new Ellipse2D.Double(x, height - y, w + 1.0, h + 1.0), col, g, rotated, false);
    }
    
    private void drawEllipse(Ellipse2D.Double e, Color col, Graphics2D g, AffineTransform rotated , boolean justFill) {
        Area a = new Area(e);
        a.transform(rotated);
        g.setColor(col);
        if (justFill)
            g.fill(a);
        else
            g.draw(a);
    }
    
    private void fillWithHole(Graphics2D g, AffineTransform rotated, GeneralPath shadingPath, Color col, Ellipse2D e) {
        g.setColor(col);
        // Only the hole is transformed; the shading path is used as it is.
        Area main = new Area(shadingPath);
        Area hole = new Area(e);
        hole.transform(rotated);
        main.subtract(hole);
        g.fill(main);
    }
}
