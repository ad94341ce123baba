/*
 * Turns colour values into three sRGB components in 0..1. Indexed and tint-transformed values are
 * first mapped into another space, whose ColorSpaceCache finishes the work, while ICC and device
 * gray convert directly. Lab, CalRGB and CalGray go through CIE XYZ and the shared xyzToRGB. That
 * method rescales each axis from the given white point to D65, applies the linear sRGB matrix and
 * the sRGB transfer curve, and clamps.
 */
package com.adobe.pdfjt.color;

import com.adobe.pdfjt.pdf.graphics.impl.FunctionCacheImpl;

/**
 * Conversions of colour values to RGB (components in 0..1). The CIE-based spaces go through
 * CIE XYZ, scaled from their white point to D65, and then to sRGB.
 */
public final class ColorManager
{
    private ColorManager()
    {
    }

    /**
     * Converts through the Java colour space (an ICC profile, or the CMYK profile).
     */
    public static double[] convertICCToDeviceRGB(double[] source, java.awt.color.ColorSpace colorSpace)
    {
        // Components beyond the source stay 0 and extra source values are ignored; toRGB gives
        // sRGB floats, which are widened to doubles.
        float[] in = new float[colorSpace.getNumComponents()];
        for (int i = 0; i < in.length && i < source.length; i++)
        {
            in[i] = (float)source[i];
        }
        float[] rgb = colorSpace.toRGB(in);
        return new double[] { rgb[0], rgb[1], rgb[2] };
    }

    public static double[] convertDeviceGrayToDeviceRGB(double gray)
    {
        return new double[] { gray, gray, gray };
    }

    /**
     * The tint transform maps the value into the alternate space, which then converts it.
     */
    public static double[] colorSpaceWithTintTransformToRGB(double[] source, FunctionCacheImpl tintTransform,
        ColorSpaceCache alternate)
    {
        return alternate.toRGB(tintTransform.apply(source));
    }

    /**
     * Looks the index (rounded, clamped to 0..highValue) up in the table and maps each byte into
     * the base space's range before converting it there.
     */
    public static double[] indexedToRGB(double[] source, byte[] lookup, int highValue, ColorSpaceCache base,
        double[] baseRange, int baseComponents)
    {
        // Rounding comes before clamping: 2.5 rounds to 3, -1 clamps to 0, and a value above
        // highValue is taken as highValue.
        int index = (int)Math.round(source[0]);
        index = Math.max(0, Math.min(index, highValue));
        double[] components = new double[baseComponents];
        for (int i = 0; i < baseComponents; i++)
        {
            // Each table entry holds baseComponents unsigned bytes, so index 4 with three
            // components reads bytes 12 to 14.
            int value = lookup[index * baseComponents + i] & 0xff;
            double min = 0;
            double max = 1;
            // Without a range pair for this component, 0..1 is used.
            if (baseRange != null && baseRange.length >= 2 * i + 2)
            {
                min = baseRange[2 * i];
                max = baseRange[2 * i + 1];
            }
            // Maps 0..255 linearly onto min..max; with the range -128..127, a byte of 128 gives
            // -128 + 128*255/255 = 0.
            components[i] = min + value * (max - min) / 255.0;
        }
        return base.toRGB(components);
    }

    /**
     * L* a* b* to XYZ relative to the white point, then to sRGB.
     */
    public static double[] convertLabToRGB(double[] source, double[] whitePoint)
    {
        double l = source[0];
        double a = source.length > 1 ? source[1] : 0;
        double b = source.length > 2 ? source[2] : 0;
        // L* 100 with a* and b* 0 gives m = 1, so all three factors are 1, XYZ equals the white
        // point, and the result is white.
        double m = (l + 16) / 116.0;
        double lf = m + a / 500.0;
        double nf = m - b / 200.0;
        double x = whitePoint[0] * labInverse(lf);
        double y = whitePoint[1] * labInverse(m);
        double z = whitePoint[2] * labInverse(nf);
        return xyzToRGB(x, y, z, whitePoint);
    }

    private static double labInverse(double x)
    {
        // Inverse of the Lab curve: a cube above 6/29 and a line below that meets it there, both
        // giving 216/24389.
        return x >= 6.0 / 29.0 ? x * x * x : (108.0 / 841.0) * (x - 4.0 / 29.0);
    }

    /**
     * A, B and C are raised to their gammas and mapped to XYZ by the matrix
     * [XA YA ZA XB YB ZB XC YC ZC]; the white point is taken as D65.
     */
    public static double[] calRGBToRGB(double[] source, double[] matrix, double[] gamma)
    {
        double a = Math.pow(source[0], gamma == null ? 1 : gamma[0]);
        double b = Math.pow(source[1], gamma == null ? 1 : gamma[1]);
        double c = Math.pow(source[2], gamma == null ? 1 : gamma[2]);
        // A null matrix is the identity, so A, B and C are then taken as X, Y and Z.
        double[] mx = matrix == null ? new double[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 } : matrix;
        // Column order: A's X, Y and Z coefficients are at 0..2, so X sums indexes 0, 3 and 6.
        double x = mx[0] * a + mx[3] * b + mx[6] * c;
        double y = mx[1] * a + mx[4] * b + mx[7] * c;
        double z = mx[2] * a + mx[5] * b + mx[8] * c;
        // With a null white point there is no rescaling; the XYZ values are used as if relative to
        // D65.
        return xyzToRGB(x, y, z, null);
    }

    /**
     * A raised to the gamma scales the white point.
     */
    public static double[] calGrayToRGB(double[] source, double[] whitePoint, double gamma)
    {
        double a = Math.pow(source[0], gamma);
        // A = 1 returns the white point, which xyzToRGB maps to D65, that is white; A = 0 gives
        // black.
        return xyzToRGB(whitePoint[0] * a, whitePoint[1] * a, whitePoint[2] * a, whitePoint);
    }

    /**
     * XYZ of the D65 white, with Y = 1.
     */
    private static final double[] D65 = { 0.9505, 1.0, 1.089 };

    /**
     * XYZ relative to the white point (D65 when null) to gamma-encoded sRGB, clamped to 0..1.
     */
    private static double[] xyzToRGB(double x, double y, double z, double[] whitePoint)
    {
        if (whitePoint != null)
        {
            // Each axis is scaled by D65 over the source white, a per-axis scaling rather than a
            // full chromatic adaptation.
            x = x / whitePoint[0] * D65[0];
            y = y / whitePoint[1] * D65[1];
            z = z / whitePoint[2] * D65[2];
        }
        // Linear sRGB from XYZ; D65 itself gives about 1 in each channel.
        double r = 3.2406 * x - 1.5372 * y - 0.4986 * z;
        double g = -0.9689 * x + 1.8758 * y + 0.0415 * z;
        double b = 0.0557 * x - 0.2040 * y + 1.0570 * z;
        return new double[] { encode(r), encode(g), encode(b) };
    }

    private static double encode(double linear)
    {
        // At or below 0.0031308 the curve is linear, so negative out-of-gamut values never reach
        // pow and end up clamped to 0.
        double v = linear <= 0.0031308 ? 12.92 * linear : 1.055 * Math.pow(linear, 1 / 2.4) - 0.055;
        return Math.max(0, Math.min(1, v));
    }
}
