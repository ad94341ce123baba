/*
 * Gives a configuration dictionary a typed wrapper. getInstance turns an existing CosObject into
 * one, returning the cached wrapper when one exists. newInstance creates an empty dictionary
 * inside a document. The constructor is private, so the factories are the only way to get an
 * instance. Entries are reached through the inherited dictionary methods.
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
 * A rich media configuration dictionary: the instances that make up one configuration of
 * a rich media annotation.
 */
public class PDFRichMediaConfiguration extends PDFCosDictionary
{
    private PDFRichMediaConfiguration(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFRichMediaConfiguration getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A new wrapper is built only when the cache has none of this class for the object.
        PDFRichMediaConfiguration instance = PDFCosObject.getCachedInstance(cosObject, PDFRichMediaConfiguration.class);
        if (instance == null)
        {
            instance = new PDFRichMediaConfiguration(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty dictionary in the document.
     */
    public static PDFRichMediaConfiguration newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The new dictionary is made through the document, so it belongs to that document from the
        // start and holds no entries until they are set.
        return new PDFRichMediaConfiguration(PDFCosObject.newCosDictionary(pdfDocument));
    }
}
