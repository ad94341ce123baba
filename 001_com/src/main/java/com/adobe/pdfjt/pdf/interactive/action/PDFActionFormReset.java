/*
 * Wraps a reset-form action dictionary. The only way in is getInstance, which returns null for a
 * missing object and keeps one cached wrapper per COS object.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * A reset-form action (S ResetForm), which resets selected fields to their default values.
 */
public class PDFActionFormReset extends PDFActionForm
{
    /**
     * Private, so callers must go through getInstance and its cache instead of making a second
     * wrapper.
     */
    private PDFActionFormReset(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFActionFormReset getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFActionFormReset instance = PDFCosObject.getCachedInstance(cosObject, PDFActionFormReset.class);
        if (instance == null)
        {
            instance = new PDFActionFormReset(cosObject);
        }
        return instance;
    }
}
