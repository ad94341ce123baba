/*
 * Presents a PDF array as a typed list of image XObjects. newInstance allocates an empty array in
 * the given document, while getInstance wraps an existing one and reuses a cached wrapper when one
 * exists. Each element is turned into a PDFXObjectImage through the itemInstantiator override, so
 * callers of the list see images rather than raw COS objects.
 */
package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;

public class PDFSISObjectArray extends PDFCosArrayList<PDFXObjectImage>
{
    /**
     * Private, so instances come only from the two factory methods below.
     */
    private PDFSISObjectArray(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    public static PDFSISObjectArray newInstance(final PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        final CosArray sisObject = PDFCosObject.newCosArray(pdfDocument);
        return new PDFSISObjectArray(sisObject);
    }

    public static PDFSISObjectArray getInstance(final CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        // A null COS object yields null rather than an empty list, so callers must check the
        // result.
        if (PDFCosObject.checkNullCosObject(cosObject) == null) return null;
        PDFSISObjectArray instance =
            PDFCosObject.getCachedInstance(cosObject, PDFSISObjectArray.class);
        // A new wrapper is built around the same COS object only when the cache lookup finds none.
        if (instance == null) instance = new PDFSISObjectArray(cosObject);
        return instance;
    }

    @Override
    protected PDFXObjectImage itemInstantiator(final CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFXObjectImage.getInstance(cosObject);
    }
}
