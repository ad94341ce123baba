/*
 * Wraps a COS dictionary whose only exposed entry is BU, a base URL that is read as an ASString
 * and written from either an ASString or raw bytes. newInstance creates an empty dictionary in the
 * given document. getInstance wraps an existing object, returns null when checkNullCosObject
 * yields null, and otherwise reuses a cached wrapper when one exists.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFMustHonorMCD extends PDFCosDictionary
{
    private PDFMustHonorMCD(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * The new dictionary has no entries, so hasBaseURL returns false until one of the setters
     * runs.
     */
    public static PDFMustHonorMCD newInstance(PDFDocument pdfDocument)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        CosDictionary cosDictionary = newCosDictionary(pdfDocument);
        return new PDFMustHonorMCD(cosDictionary);
    }

    public static PDFMustHonorMCD getInstance(CosObject cosObject)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (checkNullCosObject(cosObject) == null)
            return null;

        // A cached wrapper is reused when present, so all lookups of one COS object see the same
        // instance.
        PDFMustHonorMCD mediaCriteria = getCachedInstance(cosObject, PDFMustHonorMCD.class);
        if (mediaCriteria == null)
            mediaCriteria = new PDFMustHonorMCD(cosObject);
        return mediaCriteria;
    }

    public ASString getBaseURL()
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_BU);
    }

    /**
     * No null check is made here; the value goes to the helper as is.
     */
    public void setBaseURL(ASString value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        setDictionaryASStringValue(ASName.k_BU, value);
    }

    /**
     * Both setters write the same BU key, so whichever call runs last decides the stored value.
     */
    public void setBaseURL(byte[] value)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFInvalidParameterException
    {
        setDictionaryByteArrayValue(ASName.k_BU, value);
    }

    public boolean hasBaseURL()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return dictionaryContains(ASName.k_BU);
    }

}
