/*
 * Wraps a COS array as a typed list of pages, so callers read each entry as a PDFPage instead of a
 * raw COS object. Instances come only from the two factories. newInstance allocates a fresh COS
 * array for a document, and getInstance wraps an existing array, returning a cached wrapper when
 * there is one. The list base class calls itemInstantiator whenever an element is read, and that
 * is where the page wrapping happens.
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
import com.adobe.pdfjt.pdf.page.PDFPage;

/**
 * Array of the pages of a page set (O of an SPS content set); each element is wrapped as a page when read.
 */
public class PDFSPSObjectArray extends PDFCosArrayList<PDFPage>
{
    /**
     * Private, so every wrapper goes through newInstance or getInstance and never bypasses the
     * cache lookup.
     */
    private PDFSPSObjectArray(final CosObject cosObject) throws PDFInvalidDocumentException
    {
        super(cosObject);
    }

    /**
     * Creates a new, empty array in the given document.
     */
    public static PDFSPSObjectArray newInstance(final PDFDocument pdfDocument)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The array is created through pdfDocument and starts with no elements.
        final CosArray sisObject = PDFCosObject.newCosArray(pdfDocument);
        return new PDFSPSObjectArray(sisObject);
    }

    /**
     * Returns null for a null COS object. Otherwise it reuses the wrapper cached for that object
     * and builds a new one only when none is cached.
     */
    public static PDFSPSObjectArray getInstance(final CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null) return null;
        PDFSPSObjectArray instance =
            PDFCosObject.getCachedInstance(cosObject, PDFSPSObjectArray.class);
        if (instance == null) instance = new PDFSPSObjectArray(cosObject);
        return instance;
    }

    /**
     * Called for each element read. Any checks on the element are left to
     * PDFPage.getInstance.
     */
    @Override
    protected PDFPage itemInstantiator(final CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFPage.getInstance(cosObject);
    }
}
