/*
 * Wraps an image's colour key mask array so it can be handled as a PDF object; instances come only
 * from getInstance, which returns null for a null object.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * A colour key mask (an image's Mask given as an array): pairs of minimum and maximum values,
 * one pair per colour component; samples within all the ranges are not painted.
 */
public class PDFXObjectColorMask extends PDFCosObject
{
    private PDFXObjectColorMask(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFXObjectColorMask getInstance(CosObject cosObject) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // Reuses an existing wrapper for this array, so repeated calls return the same mask
        // object.
        PDFXObjectColorMask mask = PDFCosObject.getCachedInstance(cosObject, PDFXObjectColorMask.class);
        if (mask == null)
        {
            mask = new PDFXObjectColorMask(cosObject);
        }
        return mask;
    }
}
