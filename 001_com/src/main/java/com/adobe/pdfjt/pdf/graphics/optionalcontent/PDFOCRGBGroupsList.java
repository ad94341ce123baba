/*
 * Wraps a COS array whose items are themselves arrays of optional content groups; itemInstantiator
 * converts each item into a PDFOCGroupArray. getInstance reuses the wrapper cached for the same
 * array or builds a new one, while newInstance creates an empty array in the given document.
 */
package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFOCRGBGroupsList extends PDFCosArrayList<PDFOCGroupArray>
{

    /**
     * Private constructor to control instantiation
     * 
     * @param obj
     */
    private PDFOCRGBGroupsList(CosArray obj) throws PDFInvalidDocumentException
    {
        super(obj);
    }

    public static PDFOCRGBGroupsList getInstance(CosArray obj)
        throws PDFInvalidDocumentException
    {
        // A null array yields null instead of a wrapper.
        if (PDFCosObject.checkNullCosObject(obj) == null)
        {
            return null;
        }
        PDFOCRGBGroupsList bl = PDFCosObject.getCachedInstance(obj,
                            PDFOCRGBGroupsList.class);
        if (bl == null)
        {
            bl = new PDFOCRGBGroupsList(obj);
        }
        return bl;
    }

    @Override
    protected PDFOCGroupArray itemInstantiator(CosObject obj)
        throws PDFInvalidDocumentException
    {
        // Each item goes through PDFOCGroupArray.getInstance, so a null item comes back as null
        // and an item already wrapped returns its cached wrapper.
        return PDFOCGroupArray.getInstance(obj);
    }

    public static PDFOCRGBGroupsList newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        CosArray a = PDFCosObject.newCosArray(doc);
        return new PDFOCRGBGroupsList(a);
    }
}
