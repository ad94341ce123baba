/*
 * Lets a dictionary be handled as this type. getInstance wraps an existing CosObject and reuses a
 * cached wrapper when there is one. newInstance creates an empty dictionary in a document and
 * wraps it. The private constructor leaves these two factories as the only ways in. No accessors
 * are added, so entries go through the inherited dictionary methods.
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
 * The must-honour (MH) part of a rendition dictionary.
 */
public class PDFMustHonorRendition extends PDFCosDictionary
{
    private PDFMustHonorRendition(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFMustHonorRendition getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // The lookup takes both the object and this class; only on a miss is a new wrapper built
        // over the same object.
        PDFMustHonorRendition instance = PDFCosObject.getCachedInstance(cosObject, PDFMustHonorRendition.class);
        if (instance == null)
        {
            instance = new PDFMustHonorRendition(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty dictionary in the document.
     */
    public static PDFMustHonorRendition newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The dictionary is created through the given document and starts with no entries.
        return new PDFMustHonorRendition(PDFCosObject.newCosDictionary(pdfDocument));
    }
}
