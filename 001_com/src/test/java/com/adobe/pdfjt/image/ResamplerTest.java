/*
 * Scales a 4x4 indexed image with a transparent palette entry down to 2x2 by nearest neighbour,
 * and checks that the result is a three-band raster with the red pixel kept.
 */
package com.adobe.pdfjt.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import org.junit.jupiter.api.Test;

class ResamplerTest
{
    @Test
    void resamplesPaletteImageWithTransparentEntry()
    {
        // Entry 0 is transparent black, entry 1 opaque red, as in a GIF with a transparent colour.
        IndexColorModel palette = new IndexColorModel(8, 2, new byte[] {0, (byte) 255}, new byte[] {0, 0},
            new byte[] {0, 0}, 0);
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_INDEXED, palette);
        // Only pixel (2,2) gets index 1, red; every other pixel stays 0, the transparent entry.
        image.getRaster().setSample(2, 2, 0, 1);

        BufferedImage scaled = Resampler.resampleImage(image, 2, 2, Resampler.kResampleNearestNeighbor);

        // Three bands means the indexed image became a colour raster with no alpha band.
        assertEquals(3, scaled.getRaster().getNumBands());
        // At half size, output (1,1) samples source (2,2), the red pixel, and band 0 is red; (0,0)
        // samples a transparent black pixel.
        assertEquals(255, scaled.getRaster().getSample(1, 1, 0));
        assertEquals(0, scaled.getRaster().getSample(0, 0, 0));
    }
}
