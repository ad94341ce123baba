/*
 * Wraps a media offset dictionary whose subtype is not handled by a more specific class, keeping
 * it readable through the inherited PDFMediaOffset methods. There is no newInstance here, so this
 * class only wraps objects that already exist.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * A media offset of an unrecognised subtype, kept as it is.
 */
public class PDFMediaOffsetUnknown extends PDFMediaOffset
{
    private PDFMediaOffsetUnknown(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFMediaOffsetUnknown getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // A missing object gives null before any cache lookup.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // Reuse is per object and class, so this wrapper is separate from any other offset wrapper
        // over the same dictionary.
        PDFMediaOffsetUnknown instance = PDFCosObject.getCachedInstance(cosObject, PDFMediaOffsetUnknown.class);
        if (instance == null)
        {
            instance = new PDFMediaOffsetUnknown(cosObject);
        }
        return instance;
    }
}
