/*
 * Describes a Lab space and converts its values to RGB, taking the white point and the ranges from
 * the dictionary held by the CIE-based superclass. getRange joins the fixed L* range with the a*
 * and b* Range, getDefaultColor clamps zero into that range, and toRGB passes the components and
 * the white point to ColorManager. No AWT colour space or colour model is offered; both calls
 * throw an unsupported-feature error naming the space.
 */
package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.color.ColorManager;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;

/**
 * A Lab colour space, [/Lab dictionary]: L* in 0..100 and a*, b* in the dictionary's Range
 * ([-100 100 -100 100] when absent).
 */
public class PDFColorSpaceLab extends PDFColorSpaceCIEBased
{
    /**
     * getRange copies these values into a new array, so callers never receive this shared array
     * itself.
     */
    private static final double[] DEFAULT_AB_RANGE = { -100.0, 100.0, -100.0, 100.0 };

    private PDFColorSpaceLab(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFColorSpaceLab getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFColorSpaceLab instance = PDFCosObject.getCachedInstance(cosObject, PDFColorSpaceLab.class);
        if (instance == null)
        {
            instance = new PDFColorSpaceLab(cosObject);
        }
        return instance;
    }

    public ASName getName()
    {
        return ASName.k_Lab;
    }

    public int getNumberOfComponents()
    {
        return 3;
    }

    @Override
    public double[] getWhitePoint() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        return super.getWhitePoint();
    }

    /**
     * [0 100 amin amax bmin bmax].
     */
    public double[] getRange()
    {
        double[] ab = DEFAULT_AB_RANGE;
        try
        {
            CosArray range = getDictionary().getDictionaryArrayValue(ASName.k_Range);
            // A Range of any other length, [-50 50] say, is ignored and the default is kept.
            if (range != null && range.size() == 4)
            {
                ab = range.getArrayDouble();
            }
        }
        catch (PDFIOException e)
        {
            throw new PDFRuntimeException(e);
        }
        catch (PDFSecurityException e)
        {
            throw new PDFRuntimeException(e);
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new PDFRuntimeException(e);
        }
        // With Range [-128 127 -128 127] the result is [0 100 -128 127 -128 127].
        return new double[] { 0.0, 100.0, ab[0], ab[1], ab[2], ab[3] };
    }

    @Override
    public double[] toRGB(double[] components)
    {
        // The inherited toRGB runs first, and its output is what ColorManager converts.
        components = super.toRGB(components);
        try
        {
            return ColorManager.convertLabToRGB(components, getWhitePoint());
        }
        catch (PDFIOException e)
        {
            throw new PDFRuntimeException(e);
        }
        catch (PDFSecurityException e)
        {
            throw new PDFRuntimeException(e);
        }
        catch (PDFInvalidDocumentException e)
        {
            throw new PDFRuntimeException(e);
        }
    }

    /**
     * L* 0 with a* and b* at 0, or at the nearest end of their range when 0 is outside it.
     */
    @Override
    public double[] getDefaultColor()
    {
        double[] range = getRange();
        // With an a* range of [10 50], a* becomes 10; with the default range both stay 0, which
        // gives [0 0 0].
        return new double[] { 0.0, clamp(0.0, range[2], range[3]), clamp(0.0, range[4], range[5]) };
    }

    private static double clamp(double value, double min, double max)
    {
        return Math.max(min, Math.min(max, value));
    }

    public ColorSpace createColorSpace()
    {
        throw new PDFUnsupportedFeatureException(this.getName().asString(true));
    }

    public ColorModel createColorModel(int bitsPerComponent, int dataTransferType)
    {
        throw new PDFUnsupportedFeatureException(this.getName().asString(true));
    }
}
