/*
 * Paints an axial shading into the rasterizer's Graphics2D. writeToDisplayArea scales the graphics
 * state's clip path, flips it against the page height and keeps it in clipShape. It then paints
 * either a vertical two-colour GradientPaint or goes through paintShading. paintStepped is a
 * second entry that takes an explicit step count, and what paintShading draws depends on whether
 * clipShape has been set by then.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import com.adobe.pdfjt.graphicsDOM.DocumentContext;
import com.adobe.pdfjt.graphicsDOM.shading.AxialShadingPattern;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

class RasterAxialShadingPattern
        extends AxialShadingPattern <RasterGraphicsState, RasterTextState, RasterContentItem> {

    private double rangeStart = 0;
    private double rangeEnd = 0;
    /**
     * Null until writeToDisplayArea runs; paintShading uses it to choose between the gradient fill
     * and the per-pixel loop.
     */
    private GeneralPath clipShape = null;


    public RasterAxialShadingPattern(RasterGraphicsState p_graphicsState, int type) {
        super(p_graphicsState, type);
    }

    @Override
    public void writeToDisplayArea(DocumentContext p_context) {
        clipShape = new GeneralPath (getGState().getClipPath());
        RasterDocumentContext l_context = (RasterDocumentContext)p_context;
        AffineTransform transform = new AffineTransform();
        transform.scale(l_context.getWidthScalingFactor(), l_context.getHeightScalingFactor());
        clipShape.transform(transform);
        l_context.flipPath(clipShape, l_context.getPageHeight());
        Rectangle bounds = clipShape.getBounds();
        Graphics2D shadingGraphics = l_context.getGraphics2d();
        Color[] colors = getColorValues ();
        int lastIndex = colors.length - 1;
        // A named fill shading pattern means the clip shape is filled; without one only its
        // outline is stroked.
        boolean applyClipShape = getGState().getFillShadingPatternName() != null;

        if (getIsVertical() && lastIndex > 0) {
            // Cyclic gradient from the top of the clip bounds to the bottom, running from the last
            // colour to the first; only the two end colours are used, and a single-colour array
            // skips this branch.
            shadingGraphics.setPaint(
                    new GradientPaint((int) bounds.getX(),  (int) bounds.getY(), colors[lastIndex],
                                      (int) bounds.getX(), (int) (bounds.getY() + bounds.getHeight()), colors[0], true));

            if (applyClipShape) {
                shadingGraphics.fill(clipShape);
            }
            else {
                shadingGraphics.draw(clipShape);
            }

            return;
        }

        paintShading(shadingGraphics, (int)bounds.getHeight(), lastIndex, applyClipShape);
    }

    Graphics2D paintStepped(int p_steps, int p_maxIndex, Graphics2D p_graphics, boolean p_fill) {
        Color colors[] = getColorValues();
        int lastIndex = colors.length - 1;

        // Is shading method
        if (getIsVertical()) {
            // Row i takes colour i, clamped to the last index, as a band 1 pixel high and
            // p_maxIndex wide; with 3 colours and 5 steps, rows 0, 1 and 2 get colours 0, 1 and 2,
            // and rows 3 and 4 repeat colour 2.
            for (int i = 0; i < p_steps; i++) {
                int index = i;

                if (index >= lastIndex) {
                    index = lastIndex;
                }
                if (index < 0) {
                    index = 0;
                }
                p_graphics.setColor(colors[index]);
                fillOrDrawRect(p_graphics, 0, i, p_maxIndex, 1, p_fill);
            }

        }
        else {
            paintShading(p_graphics, p_steps, lastIndex, p_fill);
        }

        return p_graphics;
    }

    private void paintShading(Graphics2D p_graphics, int p_steps, int p_maxIndex, boolean p_fill) {
        // When a clip shape is set, the shading is confined to it.
        if (clipShape != null) {
            // The caller's paint is saved so the gradient does not leak into later drawing.
            Paint originalPaint = p_graphics.getPaint();

            if (colorValues != null && colorValues.length > 1) {
                // Use Java's gradient fill for the clip shape.
                Rectangle2D bounds = clipShape.getBounds2D();
                double x = bounds.getX();
                double y = bounds.getY();
                double w = bounds.getWidth();

                int numColorValues = colorValues.length;

                // Horizontal gradient across the clip bounds from the first colour to the last,
                // ignoring the colours in between; with fewer than two colours nothing is painted.
                p_graphics.setPaint(new GradientPaint((float)x, (float)y, colorValues[0],
                        (float)(x + w), (float)y, colorValues[numColorValues - 1]));

                if (p_fill) {
                    p_graphics.fill(clipShape);
                }
                else {
                    p_graphics.draw(clipShape);
                }

                p_graphics.setPaint(originalPaint);
            }
        }
        else {
            // Reached only while clipShape is still null: for each of p_steps columns i, pixel (i,
            // j) gets colour j, clamped to p_maxIndex.
            for (int i = 0; i < p_steps; i++) {
                for (int j = 0; j < colorValues.length; j++) {
                    int index = j;
                    if (index >= p_maxIndex)
                    index = p_maxIndex;
                    if (index < 0)
                        index = 0;
                    p_graphics.setColor(colorValues[index]);
                    fillOrDrawRect(p_graphics, i, j, 1, 1, p_fill);
                }
            }
        }
    }

    void setRangeEnd(double p_b) {
        rangeEnd = p_b;
    }

    double getRangeEnd() {
        return rangeEnd;
    }

    void setRangeStart (double p_rangeStart) {
        rangeStart = p_rangeStart;
    }

    /**
     * Both painting loops use this, so the same p_fill flag chooses between fillRect and drawRect,
     * whose outline Java2D draws one pixel wider and taller.
     */
    private void fillOrDrawRect(Graphics2D p_graphics, int x, int y, int w, int h, boolean p_fill) {
        if (p_fill)
            p_graphics.fillRect (x, y, w, h);
        else
            p_graphics.drawRect (x, y, w, h);
    }


}
