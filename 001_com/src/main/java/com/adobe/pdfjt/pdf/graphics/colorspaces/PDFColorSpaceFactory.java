package com.adobe.pdfjt.pdf.graphics.colorspaces;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;

/**
 * Picks the colour space class from a colour space object: a family name (DeviceGray, DeviceRGB,
 * DeviceCMYK, Pattern, and the inline image abbreviations G, RGB, CMYK) or an array whose first
 * element names the family.
 */
public final class PDFColorSpaceFactory
{
    private PDFColorSpaceFactory()
    {
    }

    /**
     * Null or a null object gives null; an unknown family throws.
     */
    public static PDFColorSpace getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (cosObject == null || cosObject.getType() == CosObject.t_Null)
        {
            return null;
        }
        ASName family;
        if (cosObject instanceof CosName)
        {
            family = ((CosName)cosObject).nameValue();
        }
        else if (cosObject instanceof CosArray && ((CosArray)cosObject).size() > 0
                 && ((CosArray)cosObject).get(0) instanceof CosName)
        {
            // This branch is taken only for a non-empty array whose first element is a name, so
            // [/ICCBased stream] yields ICCBased, while an empty array or one that starts with a
            // number goes to the throw below.
            family = ((CosArray)cosObject).getName(0);
        }
        else
        {
            throw new PDFInvalidDocumentException("Invalid color space object: " + cosObject);
        }

        if (family == ASName.k_DeviceGray || family == ASName.k_G)
        {
            return PDFColorSpaceDeviceGray.getInstance(cosObject);
        }
        if (family == ASName.k_DeviceRGB || family == ASName.k_RGB)
        {
            return PDFColorSpaceDeviceRGB.getInstance(cosObject);
        }
        if (family == ASName.k_DeviceCMYK || family == ASName.k_CMYK)
        {
            return PDFColorSpaceDeviceCMYK.getInstance(cosObject);
        }
        if (family == ASName.k_Pattern)
        {
            return PDFColorSpacePattern.getInstance(cosObject);
        }
        if (family == ASName.k_Indexed || family == ASName.k_I)
        {
            return PDFColorSpaceIndexed.getInstance(cosObject);
        }
        if (family == ASName.k_ICCBased)
        {
            return PDFColorSpaceICCBased.getInstance(cosObject);
        }
        if (family == ASName.k_CalGray)
        {
            return PDFColorSpaceCalGray.getInstance(cosObject);
        }
        if (family == ASName.k_CalRGB)
        {
            return PDFColorSpaceCalRGB.getInstance(cosObject);
        }
        if (family == ASName.k_Lab)
        {
            return PDFColorSpaceLab.getInstance(cosObject);
        }
        if (family == ASName.k_Separation)
        {
            return PDFColorSpaceSeparation.getInstance(cosObject);
        }
        if (family == ASName.k_DeviceN)
        {
            return PDFColorSpaceDeviceN.getInstance(cosObject);
        }
        // A name outside the list, such as a misspelt family, ends here with an exception rather
        // than a null return.
        throw new PDFInvalidDocumentException("Unknown color space family: " + family);
    }
}
