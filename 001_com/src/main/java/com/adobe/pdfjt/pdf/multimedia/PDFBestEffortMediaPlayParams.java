/*
 * Wraps a best-effort media play parameters dictionary in a typed object that has no key accessors
 * of its own; any key access comes from PDFCosDictionary. getInstance wraps an existing dictionary
 * and newInstance makes a new one, and with a private constructor these are the only ways in.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The best-effort (BE) part of a media play parameters dictionary.
 */
public class PDFBestEffortMediaPlayParams extends PDFCosDictionary
{
    private PDFBestEffortMediaPlayParams(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFBestEffortMediaPlayParams getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // Input is screened by checkNullCosObject before the cache is asked.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFBestEffortMediaPlayParams instance = PDFCosObject.getCachedInstance(cosObject, PDFBestEffortMediaPlayParams.class);
        // A new wrapper is made only on a cache miss.
        if (instance == null)
        {
            instance = new PDFBestEffortMediaPlayParams(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty dictionary in the document.
     */
    public static PDFBestEffortMediaPlayParams newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The dictionary was just made, so it is wrapped directly without a cache lookup.
        return new PDFBestEffortMediaPlayParams(PDFCosObject.newCosDictionary(pdfDocument));
    }
}
