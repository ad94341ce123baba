/*
 * Describes a colour space to rendering and image code. It gives the family name, the component
 * count and per-component ranges, converts a single colour value to RGB, and creates the matching
 * AWT colour space and colour model for drawing image samples.
 */
package com.adobe.pdfjt.color;

import com.adobe.pdfjt.core.types.ASName;

import java.awt.image.ColorModel;

/**
 * A colour space as the renderer and the image code see it.
 */
public interface ColorSpace
{
    /**
     * The colour space family, such as DeviceRGB or ICCBased.
     */
    ASName getName();

    /**
     * getRange holds one minimum/maximum pair per component, so its length is twice this number.
     */
    int getNumberOfComponents();

    /**
     * Pairs of minimum and maximum values for the components.
     */
    double[] getRange();

    /**
     * A colour value converted to RGB components in 0..1; null converts the default colour.
     */
    double[] toRGB(double[] components);

    /**
     * The equivalent AWT colour space.
     */
    java.awt.color.ColorSpace createColorSpace();

    /**
     * An AWT colour model for image samples of the given size and data buffer type.
     */
    ColorModel createColorModel(int bitsPerComponent, int dataTransferType);
}
