/*
 * A typed list view over a CosArray of field dictionaries, whose items come back as FDFField.
 * itemInstantiator converts each array element through FDFField.getInstance, so elements share the
 * field cache. getInstance reuses cached list wrappers, and newInstance creates an empty array in
 * a given document.
 */
package com.adobe.pdfjt.services.fdf.impl;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;

public final class FDFFieldList
    extends PDFCosArrayList<FDFField>
{
    public FDFFieldList(CosArray cosArray) throws PDFInvalidDocumentException
    {
        super(cosArray);
    }

    public static FDFFieldList getInstance(CosArray cosArray)
            throws PDFInvalidDocumentException
    {
        FDFFieldList fdfFieldList = null;
        // A null array gives null; otherwise the wrapper already cached for this array is reused
        // before a new one is created.
        if (PDFCosObject.checkNullCosObject(cosArray) != null)
        {
            fdfFieldList = PDFCosObject.getCachedInstance(cosArray, FDFFieldList.class);
            if (fdfFieldList == null)
            {
                fdfFieldList = new FDFFieldList(cosArray);
            }
        }
        return fdfFieldList;
    }

    public static FDFFieldList getInstance(PDFFieldList fieldList)
            throws PDFInvalidDocumentException
    {
        if (fieldList == null) return null;
        // Assumes that the generic list is backed by a CosArray and rewraps that same array, so
        // changes made through either view are seen by both.
        return getInstance((CosArray)fieldList.getCosObject());
    }

    @Override
    public FDFField itemInstantiator(CosObject cosObject) throws PDFInvalidDocumentException
    {
        // Called by the base list for each element it returns; a null element therefore gives a
        // null item.
        return FDFField.getInstance(cosObject);
    }

    public static FDFFieldList newInstance(PDFDocument document)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        CosArray cosArray = PDFCosObject.newCosArray(document);
        return new FDFFieldList(cosArray);
    }
}
