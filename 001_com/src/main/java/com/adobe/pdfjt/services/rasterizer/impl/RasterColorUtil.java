package com.adobe.pdfjt.services.rasterizer.impl;

/**
 * Color methods for Multiply, Darken etc.
 */
class RasterColorUtil {
    /**
     * Get luminance for color.
     * @param r value between 0 and 255(inclusive).
     * @param g value between 0 and 255(inclusive).
     * @param b value between 0 and 255(inclusive).
     * @return luminance in double type.
     */
    static double luminance(double r, double g, double b)
    {
        // The weights sum to 16384 (2^14) and 8192 rounds half up, so (255, 255, 255) gives 255
        // and (255, 0, 0) gives 76.
        int lum = (int)(4915 *r + 9667*g + 1802*b + 8192) >> 14;
        return (double)lum;
    } //LUM
    
    /**
     * Clip color for Luminosity.
     */
    static double[] clipColor(double r, double g, double b, double l)
    {
        int upperBoundary = 255;
        double[] result = new double[3];
        double value = 0.0;
        double l2 = 0.0;
        
        double value1 = r;
        double value2 = g;
        double value3 = b;
        
        
        value = (value1 < value2 ? value1 : value2);
        value = (value < value3 ? value : value3);
        // Pulls the channels toward l until the smallest is 0. With l = 100, (-20, 100, 200)
        // becomes (0, 100, 183.3).
        if (value < 0.0)
        {
            l2 = l - value;
            value1 = l+((value1 - l)*l/l2);
            value2 = l+((value2 - l)*l/l2);
            value3 = l+((value3 - l)*l/l2);
        }
        value = ((value1 > value2 ? value1 : value2));
        value = (value > value3 ? value : value3);
        // Uses the values from the step above; scales toward l so the largest channel is exactly
        // 255.
        if (value > upperBoundary)
        {
            l2 = value - l;
            value1 = l+((value1 - l)*(upperBoundary - l)/l2);
            value2 = l+((value2 - l)*(upperBoundary - l)/l2);
            value3 = l+((value3 - l)*(upperBoundary - l)/l2);
        }
        result[0] = value1;
        result[1] = value2;
        result[2] = value3;
        return result;
    } //clip color
    
    /** Three channel setup for HUE, Saturation and luminosity.
     */
    static double[] adjustChannels(double[] rgb, double s, int maxIndex, int medIndex, int minIndex)
    {
        // Changes the array passed in and returns that same array. The three indexes must be
        // distinct.
        rgb[medIndex] -= rgb[minIndex];
        rgb[maxIndex] -= rgb[minIndex];
        // When max equals min every channel ends at 0. Example: (200, 100, 50) with s = 60 becomes
        // (60, 20, 0).
        if (rgb[maxIndex] != 0)
        {
            rgb[medIndex] = rgb[medIndex]*s/rgb[maxIndex];
            rgb[maxIndex] = s;
        }
        rgb[minIndex] = 0;
        return rgb;
    }
}
