/*
 * Wraps a CIDSet stream object. getInstance turns an existing object into a wrapper, returning
 * null for a null object and reusing a cached wrapper when there is one, while newInstance creates
 * a fresh stream in the given document. The class adds no accessors beyond what it inherits from
 * the stream wrapper.
 */
package com.adobe.pdfjt.pdf.graphics.font;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The CIDSet stream of a CID font descriptor: a bit string with one bit per CID present in the
 * embedded font subset.
 */
public class PDFCIDSet extends PDFCosStream
{
    private PDFCIDSet(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given object; null gives null and a wrapper made before is reused.
     */
    public static PDFCIDSet getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        // A wrapper already cached for this object is returned instead of a second one.
        PDFCIDSet instance = PDFCosObject.getCachedInstance(cosObject, PDFCIDSet.class);
        if (instance == null)
        {
            // Reached only when no cached wrapper exists for the object.
            instance = new PDFCIDSet(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty stream in the document.
     */
    public static PDFCIDSet newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The stream is created in the given document and wrapped directly, so no cache lookup is
        // needed for it.
        return new PDFCIDSet(PDFCosObject.newCosStream(pdfDocument));
    }
}
