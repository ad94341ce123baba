package com.adobe.pdfjt.services.swf.utils;

import flash.swf.types.CXFormWithAlpha;
import flash.swf.types.Rect;

/**
 * List of static utility functions for building SWF Basic Datatypes
 *
 */
public class TypeHelper {

    /**
     * 32768 twips expressed in points, 1638.4.
     */
    public static final double GRADIENT_DIMENSION = 32768. / 20.;

    /**
     * Scales a ratio to the 0-255 range used by SWF gradients.
     * @param ratio the ratio to scale
     * @return the rounded gradient ratio
     */
    public static int gradientRatio(double ratio) {
        // 0.5 gives rint(127.5) = 128, since rint rounds half to even. Ratios outside 0 to 1 are
        // not clamped.
        return (int)StrictMath.rint((ratio * 255.));
    }

    /**
     * Converts to 16.16 fixed point.
     * @param f the value to convert
     * @return the fixed point value
     */
    public static int fixed(double f) {
        // Truncates toward zero: 1.5 gives 98304, and -0.00001 gives 0.
        return (int)(f * 65536.);
    }

    /**
     * Converts to 8.8 fixed point, kept to 16 bits.
     * @param f the value to convert
     * @return the fixed point value
     */
    public static int fixed8(double f) {
        // Negative values wrap within 16 bits: -1 gives 0xff00 (65280).
        return ((int)(f * 256.)) & 0xffff;
    }

    public static CXFormWithAlpha cxFormWithAlpha(double alpha) {
        final CXFormWithAlpha cxform = new CXFormWithAlpha();
        cxform.b = true;
        cxform.i = fixed8(1.);
        cxform.c = fixed8(1.);
        cxform.d = fixed8(1.);
        cxform.e = fixed8(alpha);
        return cxform;
    }

    public static CXFormWithAlpha cxFormWithAlpha(double r, double g, double b, double a,
            double r2, double g2, double b2, double a2) {
        final CXFormWithAlpha cxform = new CXFormWithAlpha();

        cxform.i = fixed8(r);
        cxform.c = fixed8(g);
        cxform.d = fixed8(b);
        cxform.e = fixed8(a);

        // The second four values are truncated to int, not converted to fixed point.
        cxform.j = (int)r2;
        cxform.f = (int)g2;
        cxform.g = (int)b2;
        cxform.h = (int)a2;

        // The add flag is set when some add term is nonzero. The multiply flag is set only when
        // some multiply term is positive; terms that are zero leave it false.
        if (cxform.j != 0 || cxform.f != 0 || cxform.g != 0 || cxform.h != 0)
            cxform.a = true;

        if (cxform.i > 0 || cxform.c > 0 || cxform.d > 0 || cxform.e > 0)
            cxform.b = true;

        return cxform;
    }

    public static Rect rect(double l, double t, double r, double b) {
        final Rect rect = new Rect();
        // Points to twips, truncated toward zero: 10.03 points gives 200.
        rect.a = (int)(l * 20);
        rect.c = (int)(t * 20);
        rect.b = (int)(r * 20);
        rect.d = (int)(b * 20);
        return rect;
    }
    
    /**
     * Only b and d are set here.
     */
    public static Rect rect(double r, double b) {
        final Rect rect = new Rect();
        rect.b = (int)(r * 20);
        rect.d = (int)(b * 20);
        return rect;
    }
}
