/*
 * Wraps one box-colour dictionary so it can be handled as its own type. getInstance reuses a
 * cached wrapper for the CosObject or builds a new one. newInstance creates a fresh empty
 * dictionary in a document. With the constructor private, these are the only entry points. Reading
 * and writing entries is left to the inherited dictionary methods.
 */
package com.adobe.pdfjt.pdf.page;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * A box colour information dictionary entry: how one page boundary box is shown.
 */
public class PDFPageBoxColor extends PDFCosDictionary
{
    private PDFPageBoxColor(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFPageBoxColor getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // The cache is asked with this class; a new wrapper is made only when it has none.
        PDFPageBoxColor instance = PDFCosObject.getCachedInstance(cosObject, PDFPageBoxColor.class);
        if (instance == null)
        {
            instance = new PDFPageBoxColor(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty dictionary in the document.
     */
    public static PDFPageBoxColor newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Creates the dictionary through the document given, so the wrapper starts empty and tied
        // to that document.
        return new PDFPageBoxColor(PDFCosObject.newCosDictionary(pdfDocument));
    }
}
