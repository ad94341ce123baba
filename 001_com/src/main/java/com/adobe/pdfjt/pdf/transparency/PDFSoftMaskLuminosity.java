/*
 * Wraps a luminosity soft mask and reads its backdrop colour. getInstance reuses a cached wrapper
 * for the object or builds one. The two BC methods read the same key, one for presence and one for
 * the value, so a caller can test before fetching.
 */
package com.adobe.pdfjt.pdf.transparency;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * A luminosity soft mask (S Luminosity): the mask is the luminosity of the group G painted over
 * the backdrop colour BC.
 */
public class PDFSoftMaskLuminosity extends PDFSoftMask
{
    private PDFSoftMaskLuminosity(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFSoftMaskLuminosity getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // On a cache miss a new wrapper is made; the constructor is private, so this is the only
        // way to get one.
        PDFSoftMaskLuminosity mask = PDFCosObject.getCachedInstance(cosObject, PDFSoftMaskLuminosity.class);
        if (mask == null)
        {
            mask = new PDFSoftMaskLuminosity(cosObject);
        }
        return mask;
    }

    public boolean hasBackdropColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Tests only that the key is present; it does not read or check the value.
        return dictionaryContains(ASName.k_BC);
    }

    /**
     * The backdrop colour's components in the group's colour space, or null.
     */
    public CosArray getBackdropColor() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The array is returned as stored; each component is a number in the colour space's range.
        return getDictionaryArrayValue(ASName.k_BC);
    }
}
