/*
 * Wraps a PDF dictionary of signature-quality build data and adds typed access to its Note and
 * Preview entries on top of PDFBuildData. getInstance wraps an existing Cos object and reuses any
 * wrapper cached for it. newInstance builds a wrapper around a new direct dictionary from the
 * given document.
 */
package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFSigQBuildData
    extends PDFBuildData
{
    private PDFSigQBuildData(CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFSigQBuildData getInstance(final CosObject cosObject)
    throws PDFInvalidDocumentException
    {
        // When checkNullCosObject reports no object, no wrapper is made and null is returned, so
        // callers must check the result.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) {
            return null;
        }
        // A cached wrapper of this exact class is reused if one exists; only otherwise is a new
        // wrapper built.
        PDFSigQBuildData sigQBuildData = PDFCosObject.getCachedInstance(cosObject, PDFSigQBuildData.class);
        if (sigQBuildData == null) {
            sigQBuildData = new PDFSigQBuildData(cosObject);
        }
        return sigQBuildData;
    }

    public static PDFSigQBuildData newInstance(final PDFDocument pdfDocument)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosDictionary cosDirectDictionary = PDFCosObject.newCosDirectDictionary(pdfDocument);
        return new PDFSigQBuildData(cosDirectDictionary);
    }

    public String getNote()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Note is stored as a PDF name object rather than a string; a missing entry gives null.
        ASName noteValue = getDictionaryNameValue(ASName.k_Note);
        if (noteValue != null)
            return noteValue.asString(true);
        else
            return null;
    }

    public void setNote(final String note)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryNameValue(ASName.k_Note, note);
    }

    public boolean getPreview()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A missing Preview entry reads as false, so absent and explicit false look the same to
        // callers.
        CosObject previewValue = getCosDictionary()
                                .get(ASName.k_Preview);
        if (previewValue != null) {
            return previewValue.booleanValue();
        }
        return false;
    }

    public void setPreview(final Boolean preview)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryBooleanValue(ASName.k_Preview, preview);
    }
}
