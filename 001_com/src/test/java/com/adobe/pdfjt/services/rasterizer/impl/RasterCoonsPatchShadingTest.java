/*
 * Decodes one Coons patch from a packed shading stream, paints it into a 10 by 10 image and
 * expects red at pixel (4, 5), which lies inside the patch. One test uses a 4-bit flag, which
 * makes every later field start in the middle of a byte. The other uses 32-bit coordinates whose
 * raw values go above 0x7FFFFFFF.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.pdfjt.color.ColorSpaceCache;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class RasterCoonsPatchShadingTest
{
    /**
     * One red patch, a square with corners (0,0) and (9,9), drawn into a 10 by 10 image.
     */
    private static int paintRedSquare(int bitsPerFlag, int bitsPerCoordinate, double coordMax, String hex)
    {
        // Turns each pair of hex digits into one byte, so the hex string must have an even length:
        // 1 + 48 + 24 + 1 = 74 in the first test.
        byte[] stream = new byte[hex.length() / 2];
        for (int i = 0; i < stream.length; i++)
        {
            stream[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        RasterCoonsPatchShading shading = new RasterCoonsPatchShading(null, 0);
        shading.setCoonsShadingStream(stream);
        shading.setBitsPerFlag(bitsPerFlag);
        shading.setBitsPerCoordinate(bitsPerCoordinate);
        shading.setBitsPerComponent(8);
        shading.setNCompLocal(3);
        // x and y both decode over 0..coordMax. With 8 bits and 255, a raw value is its own
        // coordinate. With 32 bits and 9, 0xFFFFFFFF maps to 9 and 0x55555555, a third of it, maps
        // to 3.
        shading.setCoordDecode(new Point2D[] {new Point2D.Double(0, coordMax), new Point2D.Double(0, coordMax)});
        // 8-bit components decode over 0..1, so ff00 00 in each corner colour gives (1, 0, 0).
        shading.setColorDecode(new Point2D[] {new Point2D.Double(0, 1), new Point2D.Double(0, 1), new Point2D.Double(0, 1)});
        // Only toRGB is called; the components are already RGB.
        shading.setColorSpace((ColorSpaceCache) Proxy.newProxyInstance(ColorSpaceCache.class.getClassLoader(),
                new Class<?>[] {ColorSpaceCache.class}, (proxy, method, args) -> args[0]));
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        shading.paintPatches(g, new Rectangle(0, 0, 10, 10), false);
        g.dispose();
        // (4, 5) lies well inside the square from 0 to 9, away from its edges.
        return image.getRGB(4, 5);
    }

    private static final String RED_CORNERS = "ff0000ff0000ff0000ff0000";

    @Test
    void patchIsReadAfterAFlagOfFewerThanEightBits()
    {
        // A 4-bit flag 0, twelve 8-bit points, four colours, then four bits of padding.
        String hex = "0" + "000000030006000903090609090909060903090006000300" + RED_CORNERS + "0";

        assertEquals(Color.RED.getRGB(), paintRedSquare(4, 8, 255, hex));
    }

    @Test
    void thirtyTwoBitCoordinatesInTheUpperHalfOfTheRange()
    {
        // Coordinates 0, 3, 6 and 9 in the range 0..9 are 0, 0x55555555, 0xAAAAAAAA and 0xFFFFFFFF.
        String[] c = {"00000000", "55555555", "aaaaaaaa", "ffffffff"};
        // The twelve boundary points as indices into c: up the x = 0 edge, along y = 3, down x =
        // 3, then back along y = 0. Each point writes x, then y.
        int[][] points = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {1, 3}, {2, 3}, {3, 3}, {3, 2}, {3, 1}, {3, 0}, {2, 0}, {1, 0}};
        // An 8-bit flag of 0 starts a new patch that carries all twelve points.
        StringBuilder hex = new StringBuilder("00");
        for (int[] p : points)
        {
            hex.append(c[p[0]]).append(c[p[1]]);
        }

        assertEquals(Color.RED.getRGB(), paintRedSquare(8, 32, 9, hex + RED_CORNERS));
    }
}
