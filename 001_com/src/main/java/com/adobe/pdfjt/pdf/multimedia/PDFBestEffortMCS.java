/*
 * Wraps a COS dictionary with two optional entries, B and E, each read back as a PDFMediaOffset.
 * The getters look up the raw COS value and pass it to PDFMediaOffset.getInstance, the setters
 * store the given wrapper under the same key, and the has methods only test whether the key is
 * present. newInstance starts from an empty dictionary in the document, and getInstance wraps an
 * existing one, reusing a wrapper from getCachedInstance when one is returned.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFBestEffortMCS extends PDFCosDictionary
{

    private PDFBestEffortMCS(CosObject obj)
        throws PDFInvalidDocumentException
    {
        super(obj);
    }

    public static PDFBestEffortMCS newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        CosDictionary dict = PDFCosObject.newCosDictionary(doc);
        PDFBestEffortMCS result = new PDFBestEffortMCS(dict);
        return result;
    }

    public static PDFBestEffortMCS getInstance(CosObject cosDict)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // A base that checkNullCosObject maps to null returns null instead of a wrapper.
        if (PDFCosObject.checkNullCosObject(cosDict) == null)
        {
            return null;
        }

        PDFBestEffortMCS result =
            PDFCosObject.getCachedInstance(cosDict, PDFBestEffortMCS.class);

        if (result == null)
        {
            result = new PDFBestEffortMCS(cosDict);
        }

        return result;
    }

    public PDFMediaOffset getB()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // No offset is held in a field; each call reads key B from the dictionary again, so the
        // next getB sees the value that setB last wrote.
        return PDFMediaOffset.getInstance(getDictionaryCosObjectValue(ASName.k_B));
    }

    public void setB(PDFMediaOffset mo)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_B, mo);
    }

    public boolean hasB()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_B);
    }

    public PDFMediaOffset getE()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Same pattern as getB, applied to key E; the two keys are independent, so either may be
        // present without the other.
        return PDFMediaOffset.getInstance(getDictionaryCosObjectValue(ASName.k_E));
    }

    public void setE(PDFMediaOffset mo)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        setDictionaryValue(ASName.k_E, mo);
    }

    public boolean hasE()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return dictionaryContains(ASName.k_E);
    }

}
