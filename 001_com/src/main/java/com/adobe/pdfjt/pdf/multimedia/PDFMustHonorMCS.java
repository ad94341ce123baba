/*
 * Wraps the must-honour part of a media clip section in a typed dictionary with no key accessors
 * of its own; reads and writes go through PDFCosDictionary. getInstance wraps an existing
 * dictionary, reusing a cached wrapper when one exists, and newInstance makes a new one in a
 * document.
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
 * The must-honour (MH) part of a media clip section dictionary.
 */
public class PDFMustHonorMCS extends PDFCosDictionary
{
    private PDFMustHonorMCS(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFMustHonorMCS getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // A missing dictionary gives null here, before the cache lookup.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A wrapper is looked up by object and class before a new one is built.
        PDFMustHonorMCS instance = PDFCosObject.getCachedInstance(cosObject, PDFMustHonorMCS.class);
        if (instance == null)
        {
            instance = new PDFMustHonorMCS(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty dictionary in the document.
     */
    public static PDFMustHonorMCS newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // A new dictionary is wrapped at once; it cannot already have a wrapper in the cache.
        return new PDFMustHonorMCS(PDFCosObject.newCosDictionary(pdfDocument));
    }
}
