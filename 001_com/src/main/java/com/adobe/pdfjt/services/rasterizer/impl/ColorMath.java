/*
 * luminance gives the l that clipColor keeps fixed, and adjustChannels needs the caller to have
 * ordered the channels by size first; every method returns a new array and leaves its inputs
 * alone.
 */
package com.adobe.pdfjt.services.rasterizer.impl;

/**
 * The colour arithmetic of the non-separable blend modes (PDF 32000-1, 11.3.5.3),
 * on channels from 0 to 255.
 */
final class ColorMath {

    private ColorMath() {
    }

    /**
     * Lum: 0.3 red + 0.59 green + 0.11 blue.
     */
    static double luminance(double r, double g, double b) {
        return 0.3 * r + 0.59 * g + 0.11 * b;
    }

    /**
     * ClipColor: brings channels that fell outside 0 to 255 back into range while
     * keeping the luminance l.
     */
    static double[] clipColor(double r, double g, double b, double l) {
        double n = Math.min(Math.min(r, g), b);
        double x = Math.max(Math.max(r, g), b);
        double[] c = {r, g, b};
        if (n < 0 && l - n != 0) {
            for (int i = 0; i < 3; i++) {
                // Example: r=-20, g=100, b=200 has l=75 and n=-20, so red becomes 75+(-95)*75/95=0
                // and the other channels are pulled toward 75.
                c[i] = l + (c[i] - l) * l / (l - n);
            }
        }
        if (x > 255 && x - l != 0) {
            for (int i = 0; i < 3; i++) {
                c[i] = l + (c[i] - l) * (255 - l) / (x - l);
            }
        }
        return c;
    }

    /**
     * SetSat: gives the channels the saturation s (the spread of the largest and
     * smallest channel) while keeping their order; max, mid and min are the indices of
     * the largest, middle and smallest channel.
     */
    static double[] adjustChannels(double[] channels, double s, int max, int mid, int min) {
        double[] c = channels.clone();
        if (c[max] > c[min]) {
            // Computed before c[max] is overwritten. Example: {50,100,200} with s=60 gives mid
            // (100-50)*60/150=20, so the result is {0,20,60}.
            c[mid] = (c[mid] - c[min]) * s / (c[max] - c[min]);
            c[max] = s;
        } else {
            c[mid] = 0;
            c[max] = 0;
        }
        c[min] = 0;
        return c;
    }
}
