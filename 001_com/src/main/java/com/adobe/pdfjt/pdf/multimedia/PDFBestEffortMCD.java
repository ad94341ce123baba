/*
 * Wraps a COS dictionary whose one handled entry is stored under the BU key. That entry is read as
 * an ASString and written from either an ASString or raw bytes. newInstance makes a new empty
 * dictionary in the document, and getInstance wraps an existing object, preferring a wrapper
 * returned by getCachedInstance. Nothing is written at creation, so a new dictionary stays empty
 * until a setter runs.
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
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFBestEffortMCD extends PDFCosDictionary
{

    private PDFBestEffortMCD(CosObject obj)
        throws PDFInvalidDocumentException
    {
        super(obj);
    }

    public static PDFBestEffortMCD newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(doc);
        PDFBestEffortMCD result = new PDFBestEffortMCD(dict);
        return result;
    }

    public static PDFBestEffortMCD getInstance(CosObject cosDict)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // A base that checkNullCosObject maps to null gives null rather than a wrapper, so callers
        // must check the result before use.
        if (PDFCosObject.checkNullCosObject(cosDict) == null)
        {
            return null;
        }

        PDFBestEffortMCD result =
            PDFCosObject.getCachedInstance(cosDict, PDFBestEffortMCD.class);

        if (result == null)
        {
            result = new PDFBestEffortMCD(cosDict);
        }

        return result;
    }

    public ASString getBaseURL()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return getDictionaryStringValue(ASName.k_BU);
    }

    public void setBaseURL(ASString str)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryASStringValue(ASName.k_BU, str);
    }

    /**
     * Byte overload for callers that hold the raw string bytes; it writes the same BU key as the
     * ASString overload, so whichever of the two is called last decides the stored value.
     */
    public void setBaseURL(byte[] byteStr)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryByteArrayValue(ASName.k_BU, byteStr);
    }

    public boolean hasBaseURL()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_BU);
    }

}
