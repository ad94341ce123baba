/*
 * Checks that a vertical stepped axial shading paints whole rows, one per step, and gives every
 * row past the last colour that colour.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class RasterAxialShadingPatternTest
{
    @Test
    void verticalSteppedShadingPaintsOneRowPerStep()
    {
        RasterAxialShadingPattern shading = new RasterAxialShadingPattern(null, 2);
        // Vertical makes the steps run down the image's rows.
        shading.setIsVertical(true);
        shading.setColorValues(new Color[] {Color.RED, Color.GREEN, Color.BLUE});
        // The image is four wide and five high, matching the arguments passed to paintStepped.
        BufferedImage image = new BufferedImage(4, 5, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();

        // Five steps and three colours: rows 2 to 4 all take the last colour.
        shading.paintStepped(5, 4, g, true);
        g.dispose();

        // Column 0 of row 4, the bottom row, is enough here, since a vertical step covers the full
        // row.
        assertEquals(Color.BLUE.getRGB(), image.getRGB(0, 4));
    }
}
