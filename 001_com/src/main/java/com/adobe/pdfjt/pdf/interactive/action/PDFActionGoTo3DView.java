/*
 * Wraps a go-to-3D-view action dictionary. The only way in is getInstance, which returns null for
 * a missing object and keeps one cached wrapper per COS object.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * A go-to-3D-view action (S GoTo3DView), which sets the view of a 3D annotation.
 */
public class PDFActionGoTo3DView extends PDFAction
{
    /**
     * Private, so callers must go through getInstance and its cache instead of making a second
     * wrapper.
     */
    private PDFActionGoTo3DView(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFActionGoTo3DView getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFActionGoTo3DView instance = PDFCosObject.getCachedInstance(cosObject, PDFActionGoTo3DView.class);
        if (instance == null)
        {
            instance = new PDFActionGoTo3DView(cosObject);
        }
        return instance;
    }
}
