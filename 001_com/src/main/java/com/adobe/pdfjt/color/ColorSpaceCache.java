/*
 * Wraps a ColorSpace, reachable through getUnderlyingColorspace, so that values and images can be
 * converted to RGB many times. Single values go through toRGB, and whole images through the AWT
 * colour model and the ColorConvertOp to sRGB, both sized by image width and height. Indexed,
 * Separation and DeviceN data are reached through the lookup-table, high-value and tint-transform
 * accessors.
 */
package com.adobe.pdfjt.color;

import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;

/**
 * A colour space prepared for repeated conversion of colour values and images to RGB.
 */
public interface ColorSpaceCache
{
    /**
     * The value converted to RGB components in 0..1; null converts the default colour.
     */
    double[] toRGB(double[] source);

    /**
     * The high value of an Indexed space.
     */
    int getHighValue();

    /**
     * The lookup table of an Indexed space.
     */
    byte[] getLookupData();

    /**
     * The tint transform of a Separation or DeviceN space applied to the value.
     */
    double[] applyTintTransform(double[] source);

    /**
     * The space used in place of this one when it cannot be converted itself, or null.
     */
    ColorSpaceCache getSubstituteColorSpace();

    /**
     * Pairs of minimum and maximum values for the components.
     */
    double[] getRange();

    /**
     * Equals half the length of the getRange array, since that array holds one pair per component.
     */
    int getNumberOfComponents();

    ColorSpace getUnderlyingColorspace();

    ColorModel createColorModel(int width, int height);

    ColorConvertOp getColorConvertOpToSRgb(int width, int height);
}
