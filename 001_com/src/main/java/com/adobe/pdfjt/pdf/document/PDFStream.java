/*
 * Wraps a COS stream without adding any typed entries, so stream content is read and written only
 * through what PDFCosStream provides.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * A stream of no particular kind (XFA packets, JavaScript, file data...).
 */
public class PDFStream extends PDFCosStream
{
    /**
     * Private, so getInstance and newInstance are the only ways to get a wrapper.
     */
    private PDFStream(CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Wraps the given stream; null gives null and a wrapper made before is reused.
     */
    public static PDFStream getInstance(CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // No stream gives null; a wrapper already cached for this object is returned before a new
        // one is built.
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        PDFStream instance = PDFCosObject.getCachedInstance(cosObject, PDFStream.class);
        if (instance == null)
        {
            instance = new PDFStream(cosObject);
        }
        return instance;
    }

    /**
     * Makes a new empty stream in the document.
     */
    public static PDFStream newInstance(PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Created in the given document; its data is filled in afterwards through the PDFCosStream
        // methods.
        return new PDFStream(PDFCosObject.newCosStream(pdfDocument));
    }
}
