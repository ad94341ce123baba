package com.adobe.pdfjt.services.fdf;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFOpenOptions;
import com.adobe.pdfjt.services.fdf.impl.FDFDocumentImpl;

/**
 * FDFDocument is the publicly exported FDF document class.
 * It wraps an FDFDocumentImpl.
 */
public class FDFDocument
{
    /**
     * close() sets this to null. After that, save and isEmpty fail with a NullPointerException
     * through getImpl(), and a second close() fails the same way.
     */
    private FDFDocumentImpl impl;

    /**
     * Package-private constructor for FDFDocument.
     *
     * @param inImpl [in]
     *               FDFDocumentImpl instance.
     */
    FDFDocument(final FDFDocumentImpl inImpl)
    {
        this.impl = inImpl;
    }

    /**
     * Constructs FDFDocument instance with default open options.
     * @param byteReader ByteReader instance corresponding to the pdf on disk.
     * @return FDFDocument
     * @throws PDFInvalidDocumentException on bad PDF.
     * @throws PDFIOException if there is I/O trouble.
     * @throws PDFSecurityException if there is security trouble.
     */
    public static FDFDocument
    newInstance(final ByteReader byteReader)
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Behaves like the two-argument form with default open options.
        final PDFOpenOptions options = PDFOpenOptions.newInstance();
        return new FDFDocument(new FDFDocumentImpl(byteReader, options));
    }

    /**
     * Constructs FDFDocument instance with {@link PDFOpenOptions}.
     * @param byteReader ByteReader instance corresponding to the pdf on disk.
     * @param openConfig {@link PDFOpenOptions}
     * @return FDFDocument
     * @throws PDFInvalidDocumentException on bad PDF.
     * @throws PDFIOException if there is I/O trouble.
     * @throws PDFSecurityException if there is security trouble.
     */
    public static FDFDocument
    newInstance(final ByteReader byteReader, final PDFOpenOptions openConfig)
                throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new FDFDocument(new FDFDocumentImpl(byteReader, openConfig));
    }

    /**
     * Convenience method for getting the internal implementation class.
     *
     * @return FDFDocumentImpl
     */
    FDFDocumentImpl
    getImpl()
    {
        return this.impl;
    }

    /**
     * Delegates through getImpl(), so it cannot be used after close().
     */
    public void
    save(final ByteWriter byteWriter)
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException
    {
        getImpl().save(byteWriter);
    }

    /**
     * The document counts as empty when its /FDF content dictionary is empty. A missing /FDF entry
     * raises PDFInvalidDocumentException from requireContent rather than returning true.
     */
    public boolean
    isEmpty()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return (
            getImpl().requireFDFCatalog().requireContent().isEmpty());
    }

    /**
     * Closes and releases the resources of the FDFDocument.
     * @throws PDFInvalidDocumentException on bad PDF.
     * @throws PDFIOException if there is I/O trouble.
     * @throws PDFSecurityException if there is security trouble.
     * @throws PDFUnableToCompleteOperationException if closing cannot be completed.
     */
    public void
    close() throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFUnableToCompleteOperationException
    {
        // The reference is dropped only after impl.close() returns. If closing throws, impl stays
        // set.
        this.impl.close();
        this.impl = null;
    }
}
