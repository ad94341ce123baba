package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.color.ColorManager;
import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.util.Arrays;

/**
 * ICCBased color space, stored as the array [/ICCBased profileStream]. The component count and the
 * AWT color space both come from the profile at index 1. Range and Alternate are read from
 * getDictionary().
 */
public class PDFColorSpaceICCBased extends PDFColorSpaceCIEBased
{
    private PDFColorSpaceICCBased(CosObject obj) throws PDFInvalidDocumentException
    {
        super(obj);
    }

    /**
     * Factory method to create an instance from a cos object.
     *
     * @param cosObject Cos object that may already be a wrapper.
     * @return PDF object wrapper instance or {@code null} for a null Cos object.
     * @throws PDFInvalidDocumentException Thrown by other common utility methods.
     */
    public static PDFColorSpaceICCBased getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        // A null Cos object gives null. A cached wrapper is reused when present; otherwise a new
        // one is built.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) return null;
        PDFColorSpaceICCBased pdfObject =
            PDFCosObject.getCachedInstance(cosObject, PDFColorSpaceICCBased.class);
        if (pdfObject == null) pdfObject = new PDFColorSpaceICCBased(cosObject);
        return pdfObject;
    }

    /**
     * Create an instance from a document and an AWT ICC Profile.
     *
     * @param pdfDocument PDF document.
     * @param iccProfile AWT ICC profile instance.
     * @return new instance.
     * @throws PDFIOException Thrown by other common utility methods.
     * @throws PDFSecurityException Thrown by other common utility methods.
     * @throws PDFInvalidDocumentException Thrown by other common utility methods.
     */
    public static PDFColorSpaceICCBased newInstance(PDFDocument pdfDocument, ICC_Profile iccProfile)
    throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // The AWT profile is first wrapped as a PDFICCProfile in the same document.
        return newInstance(pdfDocument, PDFICCProfile.newInstance(pdfDocument, iccProfile));
    }

    /**
     * Create an instance from a document and an ICC Profile instance.
     *
     * @param pdfDocument PDF document.
     * @param iccProfile PDF ICC {@link PDFICCProfile} instance.
     * @return new instance.
     * @throws PDFIOException Thrown by other common utility methods.
     * @throws PDFSecurityException Thrown by other common utility methods.
     * @throws PDFInvalidDocumentException Thrown by other common utility methods.
     */
    public static PDFColorSpaceICCBased newInstance(PDFDocument pdfDocument, PDFICCProfile iccProfile)
    throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // The array must be [/ICCBased, profile] in that order, because getPDFICCProfile and
        // setPDFICCProfile both use index 1.
        CosArray cosArray = PDFCosObject.newCosArray(pdfDocument);
        PDFColorSpaceICCBased cs = new PDFColorSpaceICCBased(cosArray);
        cosArray.addName(ASName.k_ICCBased);
        cosArray.add(iccProfile.getCosObject());
        return cs;
    }

    /**
     * Name of this color space.
     *
     * @return ICCBased constant.
     */
    public ASName getName() { return ASName.k_ICCBased; }

    /**
     * Get the ICC profile.
     *
     * @return PDF ICC profile, or {@code null} if the entry is not a stream.
     * @throws PDFInvalidDocumentException Thrown by other common utility methods.
     * @throws PDFIOException Thrown by other common utility methods.
     * @throws PDFSecurityException Thrown by other common utility methods.
     * @see #setPDFICCProfile(PDFICCProfile)
     */
    public PDFICCProfile getPDFICCProfile()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Index 1 is the profile. Any entry that is not a stream gives null.
        CosObject profileObj  = getCosArray().get(1);
        if (profileObj!=null && profileObj instanceof CosStream)
            return PDFICCProfile.getInstance(profileObj);
        else
            return null;
    }

    /**
     * Set the ICC profile.
     *
     * @param pdfICCProfile PDF ICC profile instance.
     * @throws PDFInvalidDocumentException Thrown by other common utility methods.
     * @throws PDFIOException Thrown by other common utility methods.
     * @throws PDFSecurityException Thrown by other common utility methods.
     * @see #getPDFICCProfile()
     */
    public void setPDFICCProfile(PDFICCProfile pdfICCProfile)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Overwrites the entry at index 1, the same slot getPDFICCProfile reads.
        getCosArray().set(1, pdfICCProfile.getCosObject());
    }

    /**
     * Create a general purpose {@link java.awt.image.ComponentColorModel} (AWT).
     *
     * @param bitsPerComponent Number of bits per component (bits per raster pixel).
     * @param familyCode The {@link java.awt.image.DataBuffer} family code.
     * @return the color model instance.
     * @see java.awt.image.ComponentColorModel
     */
    public ColorModel createColorModel(int bitsPerComponent, int familyCode)
    {
        // Create a general purpose color model...

        int ncomps = createColorSpace().getNumComponents();
        boolean hasAlpha = false;
        // hasAlpha is always false here, so no extra band is added. For example, a four-component
        // profile at 8 bits gives {8, 8, 8, 8}.
        int bits = hasAlpha ? 1 : 0;

        int[] linearBits = new int[ncomps + bits];
        for (int idx = 0; idx < linearBits.length; idx++)
            linearBits[idx] = bitsPerComponent;

        // No alpha, not premultiplied, opaque.
        return new ComponentColorModel(
                createColorSpace(), linearBits, hasAlpha,
                false, Transparency.OPAQUE, familyCode);
    }

    /**
     * Get system color space (AWT).
     *
     * @return AWT system color space.
     * @see #getPDFICCProfile()
     * @throws PDFRuntimeException
     */
    public ColorSpace createColorSpace()
    {
        try
        {
            // Needs a stream profile at index 1. Without one, getPDFICCProfile returns null and
            // this call fails. Checked exceptions are rethrown wrapped in PDFRuntimeException.
            return getPDFICCProfile().getColorSpace();
        } catch (PDFIOException e)
        {
            throw new PDFRuntimeException(e);
        } catch (PDFSecurityException e)
        {
            throw new PDFRuntimeException(e);
        } catch (PDFInvalidDocumentException e)
        {
            throw new PDFRuntimeException(e);
        }
    }

    /**
     * Number of components in the color space.
     * <p/>
     * Value from the ICC profile wrapper.
     *
     * @return Number of components in the color space.
     * @see #getPDFICCProfile()
     */
    public int getNumberOfComponents()
    {
        try
        {
            // The count is taken from the profile, not from Range or the alternate space. The same
            // null-profile precondition as createColorSpace applies.
            return getPDFICCProfile().getNumberOfComponents();
        } catch (PDFIOException e)
        {
            throw new PDFRuntimeException(e);
        } catch (PDFSecurityException e)
        {
            throw new PDFRuntimeException(e);
        } catch (PDFInvalidDocumentException e)
        {
            throw new PDFRuntimeException(e);
        }
    }

    /**
     * Get the alternate color space.
     *
     * @return PDF color space instance.
     * @throws PDFIOException Can be thrown by internal {@link PDFColorSpaceFactory#getInstance(CosObject)}.
     * @throws PDFSecurityException Can be thrown by internal {@link PDFColorSpaceFactory#getInstance(CosObject)}.
     * @throws PDFInvalidDocumentException Can be thrown by internal {@link PDFColorSpaceFactory#getInstance(CosObject)}.
     */
    public PDFColorSpace getAlternateColorSpace()
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        PDFColorSpace cs = null;
        // Whatever the factory returns for the Alternate entry is passed on. toRGB treats a null
        // result as having no alternate.
        CosObject csObj = getDictionary().getDictionaryCosObjectValue(ASName.k_Alternate);
        cs = PDFColorSpaceFactory.getInstance(csObj);
        return cs;
    }

    /**
     * Get the range [min,max] for each parameter.
     *
     * @return the Range entry if present, else 0 to 1 for each component.
     */
    public double[] getRange()
    {
        CosArray rangeArray;
        try
        {
            // A present Range array is returned as stored, without checking it against the
            // component count.
            rangeArray = getDictionary().getDictionaryArrayValue(ASName.k_Range);
            if (rangeArray == null)
            {
                // Without Range, each component gets a pair of 0 and 1. For example, three
                // components give [0, 1, 0, 1, 0, 1].
                double[] defaultRange = new double[2 * getNumberOfComponents()];
                for (int i = 0; i < getNumberOfComponents(); i++)
                {
                    defaultRange[2 * i] = 0.0;
                    defaultRange[2 * i + 1] = 1.0;
                }
                return defaultRange;
            } else
                return rangeArray.getArrayDouble();
        } catch (PDFInvalidDocumentException e)
        {
            throw new PDFRuntimeException(e);
        } catch (PDFIOException e)
        {
            throw new PDFRuntimeException(e);
        } catch (PDFSecurityException e)
        {
            throw new PDFRuntimeException(e);
        }
    }


    /**
     * Convert from this color space to RGB.
     * <p/>
     * This first does the super-class transform and then converts the result,
     * falling back to the alternate color space if the ICC conversion fails.
     *
     * @param buf Color in this color space.
     * @return Color after conversion to RGB color space.
     * @see com.adobe.pdfjt.pdf.graphics.colorspaces.PDFColorSpaceCIEBased#toRGB(double[])
     */
    public double[] toRGB(double[] buf)
        {
            // The superclass transform runs first. Its output, not the original buf, feeds both
            // the ICC conversion and the alternate fallback.
            double[] rgbResult = super.toRGB(buf);
            try
            {
                // Any exception from the ICC conversion, including runtime ones, switches to the
                // alternate color space.
                return ColorManager.convertICCToDeviceRGB(rgbResult, createColorSpace());
            } catch (Exception e)
            {
                try
                {
                    PDFColorSpace altCS = getAlternateColorSpace();
                    // With no alternate, the exception names the object number and keeps the
                    // original ICC failure as its cause.
                    if(altCS!=null)
                        return altCS.toRGB(rgbResult);
                    else
                        throw new PDFRuntimeException("Problem with ICC profile of the color space with obj ID = "+
                            getCosObject().getObjNum() + " .Also alternate color space entry is null.", e);
                } catch (PDFInvalidDocumentException e1)
                {
                   // Checked exceptions from reading the alternate are rethrown wrapped in
                   // PDFRuntimeException.
                   throw new PDFRuntimeException(e1);
                } catch (PDFIOException e1)
                {
                   throw new PDFRuntimeException(e1);
                } catch (PDFSecurityException e1)
                {
                   throw new PDFRuntimeException(e1);
                }
            }
        }

    /**
     * Get the default color (initial color value).
     *
     * @return vector of size getNumberOfComponents() with 0.0 as the components value.
     */
    public double[] getDefaultColor() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // Every component starts at 0.0. For example, three components give [0.0, 0.0, 0.0].
        double[] result = new double[getNumberOfComponents()];
        Arrays.fill(result, 0.0);
        return result;
    }
}
