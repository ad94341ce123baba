/*
 * Wraps a hide action dictionary. The only way in is getInstance, which returns null for a missing
 * object and keeps one cached wrapper per COS object.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * A hide action (S Hide), which hides or shows annotations.
 */
public class PDFActionHide extends PDFAction
{
    /**
     * Private, so callers must go through getInstance and its cache instead of making a duplicate
     * wrapper.
     */
    private PDFActionHide(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFActionHide getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFActionHide instance = PDFCosObject.getCachedInstance(cosObject, PDFActionHide.class);
        if (instance == null)
        {
            instance = new PDFActionHide(cosObject);
        }
        return instance;
    }
}
