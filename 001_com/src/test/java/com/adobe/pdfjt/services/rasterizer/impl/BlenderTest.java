/*
 * Checks single-pixel results of the rasterizer's blend modes, with channels as 0 to 255 integers
 * and alpha last.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.adobe.pdfjt.graphicsDOM.GraphicsState.BlendingMode;

import org.junit.jupiter.api.Test;

class BlenderTest
{
    private static int[] blend(BlendingMode mode, int[] src, int[] dst)
    {
        int[] out = new int[4];
        // The blender is chosen from the composite's mode, with the composite at full opacity of
        // 1.
        Blender.forMode(new BlendingComposite(mode, 1f)).blend(src, dst, out);
        return out;
    }

    @Test
    void overlayBranchFollowsTheBackdrop()
    {
        // Backdrop 200 is above the midpoint, so the screen branch applies: 600 - 156 - 255 = 189.
        int[] out = blend(BlendingMode.OVERLAY, new int[] {100, 100, 100, 255}, new int[] {200, 200, 200, 255});

        assertArrayEquals(new int[] {189, 189, 189, 255}, out);
    }

    @Test
    void saturationOfTransparentSourceKeepsWhiteBackdrop()
    {
        // A source with alpha 0 must leave the backdrop untouched, so white stays white whatever
        // the source colour channels hold.
        int[] out = blend(BlendingMode.SATURATION, new int[] {10, 20, 30, 0}, new int[] {255, 255, 255, 255});

        assertArrayEquals(new int[] {255, 255, 255, 255}, out);
    }
}
