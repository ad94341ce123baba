/*
 * Forms a shared base for colour spaces that keep an alternate space and a tint transform in fixed
 * slots of their COS array. The getters and setters read and write slots 2 and 3 directly. toRGB
 * runs the tints through the transform function and passes the result to the alternate space's own
 * conversion. Creating a Java colour space or colour model always throws.
 */
package com.adobe.pdfjt.pdf.graphics.impl;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.pdf.graphics.PDFFunction;
import com.adobe.pdfjt.pdf.graphics.PDFFunctionFactory;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpace;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceFactory;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceIndexed;
import com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpacePattern;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.util.Arrays;

/**
 * Separation and DeviceN: arrays [family names alternate tintTransform ...] whose components
 * are tints in 0..1, mapped into the alternate space by the tint transform function.
 */
public abstract class PDFColorSpaceWithTintTransform extends PDFColorSpace
{
    /**
     * Index of the alternate space in the colour space array; the tint transform follows it.
     */
    private static final int ALTERNATE_INDEX = 2;

    protected PDFColorSpaceWithTintTransform(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public PDFColorSpace getAlternateColorSpace()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A new wrapper is built from the array element on every call; nothing is cached here.
        return PDFColorSpaceFactory.getInstance(getCosArray().get(ALTERNATE_INDEX));
    }

    /**
     * The alternate space must be a device, CIE-based or ICC space: a special space (Pattern,
     * Indexed, Separation or DeviceN) is rejected.
     */
    public void setAlternateColorSpace(PDFColorSpace alternate)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        if (alternate instanceof PDFColorSpaceWithTintTransform
            || alternate instanceof PDFColorSpacePattern || alternate instanceof PDFColorSpaceIndexed)
        {
            throw new PDFInvalidParameterException("The alternate color space must be a device, CIE-based or ICC color space.");
        }
        // Overwrites slot 2 in place and leaves the tint transform in slot 3 as it is, so the
        // transform's outputs must still match the new space's component count.
        getCosArray().set(ALTERNATE_INDEX, alternate.getCosObject());
    }

    public PDFFunction getTintTransform()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The tint transform sits right after the alternate space, at index 3.
        return PDFFunctionFactory.getInstance(getCosArray().get(ALTERNATE_INDEX + 1));
    }

    public void setTintTransform(PDFFunction tintTransform)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        getCosArray().set(ALTERNATE_INDEX + 1, tintTransform.getCosObject());
    }

    /**
     * Every tint ranges over 0..1.
     */
    public double[] getRange()
    {
        // Two entries per component, min 0 and max 1; e.g. two components give 0 1 0 1.
        double[] range = new double[2 * getNumberOfComponents()];
        for (int i = 0; i < range.length; i += 2)
        {
            range[i + 1] = 1.0;
        }
        return range;
    }

    /**
     * The tints through the tint transform, then the alternate space's conversion.
     */
    @Override
    public double[] toRGB(double[] components)
    {
        // The superclass conversion runs first, and its result replaces the caller's tints.
        components = super.toRGB(components);
        try
        {
            // Every call rebuilds the alternate space and the function from the array.
            return getAlternateColorSpace().toRGB(getTintTransform().apply(components));
        }
        catch (PDFInvalidDocumentException e)
        {
            // toRGB declares no checked exceptions, so document, I/O and security failures are
            // rethrown unchecked.
            throw new PDFRuntimeException(e);
        }
        catch (PDFIOException e)
        {
            throw new PDFRuntimeException(e);
        }
        catch (PDFSecurityException e)
        {
            throw new PDFRuntimeException(e);
        }
    }

    public ColorSpace createColorSpace()
    {
        throw new PDFUnsupportedFeatureException(this.getName().asString(true));
    }

    public ColorModel createColorModel(int bitsPerComponent, int dataTransferType)
    {
        // Always throws, whatever the arguments.
        throw new PDFUnsupportedFeatureException(this.getName().asString(true));
    }

    /**
     * Full tint on every component.
     */
    @Override
    public double[] getDefaultColor() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        double[] result = new double[getNumberOfComponents()];
        // 1.0 in every slot is full tint for each colorant.
        Arrays.fill(result, 1.0);
        return result;
    }
}
