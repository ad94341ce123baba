/*
 * Gives a graphics state a soft mask whose overridden drawing paints the 10 by 10 page black and a
 * 4 by 4 square from (2, 2) white. After writeToDisplayArea, the state's clip area must contain a
 * point inside the white square and exclude one in the black part.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.pdfjt.graphicsDOM.DocumentContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class RasterGraphicsStateTest
{
    @Test
    void softMaskClipsToWhatItPaintsWhite()
    {
        // The mask paints the 10 by 10 page black, then white into columns and rows 2 to 5.
        RasterXObject mask = new RasterXObject(null, 0)
        {
            @Override
            public void writeToDisplayArea(DocumentContext dContext)
            {
                Graphics2D g = ((RasterDocumentContext) dContext).getGraphics2d();
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, 10, 10);
                g.setColor(Color.WHITE);
                g.fillRect(2, 2, 4, 4);
            }
        };
        // The mask's bounding box covers the whole page.
        mask.setBBox(new double[] {0, 0, 10, 10});
        // The context carries the page size, the image and its Graphics2D, which the mask draws
        // through.
        RasterDocumentContext context = new RasterDocumentContext();
        context.setPageWidth(10);
        context.setPageHeight(10);
        BufferedImage page = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        context.setImage(page);
        context.setGraphics2d(page.createGraphics());
        RasterGraphicsState state = new RasterGraphicsState();
        state.setGraphicsStateSoftMask(mask);

        state.writeToDisplayArea(context);

        // 3.5 lies within 2..6, the white square; 8.5 lies only in the black part.
        assertTrue(state.getClipArea().contains(3.5, 3.5), "white part of the mask");
        assertFalse(state.getClipArea().contains(8.5, 8.5), "black part of the mask");
    }
}
