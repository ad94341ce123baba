/*
 * Combines two images on a fresh ARGB canvas, with three ways of choosing the canvas size before
 * one shared painting step. The public methods only compute width and height from the target, the
 * image and its offset. merge then paints background, target and image in that order, so the image
 * covers the target where they overlap.
 */
package net.normelia.dsm.pades.signature.visible;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Draws one image onto another at a pixel offset. Each call returns a new ARGB image filled with
 * the background colour, the target drawn at (0, 0) and the image at (x, y); anything past the new
 * image's edges is cut off.
 */
public class ImagesMerger {

    /**
     * The result keeps the target's size.
     */
    public static BufferedImage mergeNoExtend(BufferedImage target, BufferedImage img, Color background, int x, int y) {
        return merge(target, img, background, x, y, target.getWidth(), target.getHeight());
    }

    /**
     * The result is the target grown by extendWidth and extendHeight, and further where the image
     * would pass its right or bottom edge.
     */
    public static BufferedImage mergeExtendImg(BufferedImage target, BufferedImage img, Color background, int x, int y,
                                               int extendWidth, int extendHeight) {
        // Example: a 100 x 50 target with an 80 x 40 image at (60, 0) and no extension gives
        // max(100, 140) = 140 by max(50, 40) = 50. The image is never clipped on the right or
        // bottom, though a negative x or y still loses what lies left of or above the origin.
        int width = Math.max(target.getWidth() + extendWidth, x + img.getWidth());
        int height = Math.max(target.getHeight() + extendHeight, y + img.getHeight());
        return merge(target, img, background, x, y, width, height);
    }

    /**
     * Here the extension is measured from the image's far edges rather than the target's: the
     * result reaches extendWidth past the image's right edge and extendHeight past its bottom edge,
     * and is never smaller than the target.
     */
    public static BufferedImage mergeExtendImgByNewLength(BufferedImage target, BufferedImage img, Color background,
                                                          int x, int y, int extendWidth, int extendHeight) {
        // Example: a 100 x 50 target with an 80 x 40 image at (10, 50) and extensions of 5 gives
        // max(100, 95) = 100 by max(50, 95) = 95.
        int width = Math.max(target.getWidth(), x + img.getWidth() + extendWidth);
        int height = Math.max(target.getHeight(), y + img.getHeight() + extendHeight);
        return merge(target, img, background, x, y, width, height);
    }

    private static BufferedImage merge(BufferedImage target, BufferedImage img, Color background, int x, int y,
                                       int width, int height) {
        BufferedImage merged = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = merged.createGraphics();
        // With a null background nothing is filled, and pixels covered by neither image stay fully
        // transparent.
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, width, height);
        }
        g.drawImage(target, 0, 0, null);
        g.drawImage(img, x, y, null);
        g.dispose();
        return merged;
    }
}
