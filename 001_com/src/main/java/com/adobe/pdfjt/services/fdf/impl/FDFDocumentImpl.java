/*
 * Represents an FDF document on top of the PDF document machinery. Both constructors register the
 * instance on the underlying cos document, so getFDFDocument can find the wrapper again from any
 * CosObject of that document. Reading follows a chain: requireFDFCatalog wraps the root,
 * requireContent asks the catalog for its content, and getFields asks the content for its field
 * list. The only working way to write is save, which does a full save headed by the FDF header
 * line. Most other PDF operations that the base class offers are overridden here to throw
 * UnsupportedOperationException.
 */
package com.adobe.pdfjt.services.fdf.impl;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosSaveParams;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.SecurityKey;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFDocumentInfo;
import com.adobe.pdfjt.pdf.document.PDFEncryption;
import com.adobe.pdfjt.pdf.document.PDFEncryptionType;
import com.adobe.pdfjt.pdf.document.PDFOpenOptions;
import com.adobe.pdfjt.pdf.document.PDFSaveFullOptions;
import com.adobe.pdfjt.pdf.document.PDFSaveIncrementalOptions;
import com.adobe.pdfjt.pdf.interactive.PDFViewerPreferences;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldList;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.pdf.page.PDFPageTree;

public final class FDFDocumentImpl extends PDFDocument
{
    /**
     * Passed to CosSaveParams.setHeader in save, so the written file starts with this line instead
     * of a PDF header; the trailing CR LF ends the header line.
     */
    public static final String FDFHeader = "%FDF-1.2\r\n";

    public FDFDocumentImpl(ByteReader reader, PDFOpenOptions options)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        super(reader, options);
        // Must follow super, because mCosDocument exists only once the base constructor has run;
        // without this registration getFDFDocument would not find this wrapper.
        mCosDocument.setFDFDocument(this);
    }

    public FDFDocumentImpl(PDFOpenOptions options)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        super(options);
        // Same registration as in the reading constructor, so a newly built FDF is also reachable
        // through getFDFDocument.
        mCosDocument.setFDFDocument(this);
    }

    public static FDFDocumentImpl newFDFInstance(PDFOpenOptions options)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        FDFDocumentImpl fdfDocument = new FDFDocumentImpl(options);
        // The catalog is required first because procureContent is called on it; together the two
        // calls give a fresh document a root catalog and a content dictionary before any field is
        // added.
        FDFCatalog fdfCatalog = fdfDocument.requireFDFCatalog();
        fdfCatalog.procureContent();

        return fdfDocument;
    }

    public static FDFDocumentImpl getFDFDocument(CosObject object)
    {
        // Goes from the object to its cos document and back to the FDF wrapper registered in the
        // constructors; the cast relies on that registration having been made by this class.
        return (FDFDocumentImpl)object.getDocument().getFdfDocument();
    }

    /**
     * Overrides the base hook with an empty body, so the font-subset check that the base class
     * would run after opening is skipped for FDF documents.
     */
    @Override
    protected void checkFontSubsetsAfterOpen()
            throws PDFIOException,
                   PDFSecurityException
    {
        // do nothing
    }

    public FDFCatalog requireFDFCatalog()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        FDFCatalog fdfCatalog = null;
        try
        {
            // FDFCatalog.requireInstance reports a bad root as an invalid parameter; that
            // exception is converted below into a document error that keeps the original cause, so
            // callers see only the three declared exceptions.
            fdfCatalog = FDFCatalog.requireInstance(mCosDocument.getRoot());
        }
        catch (PDFInvalidParameterException ex)
        {
            throw new PDFInvalidDocumentException("Unable to get catalog.", ex);
        }

        return fdfCatalog;
    }

    public FDFContent requireContent()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // Each call re-resolves the catalog from the root rather than caching it, so the result
        // always reflects the current root of the cos document.
        FDFCatalog fdfCatalog = requireFDFCatalog();
        return fdfCatalog.requireContent();
    }

    public PDFFieldList getFields()
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        FDFContent fdfContent = requireContent();
        return fdfContent.getFields();
    }

    public void save(ByteWriter byteWriter)
            throws PDFInvalidDocumentException,
                   PDFIOException,
                   PDFSecurityException
    {
        // 2 selects the FDF save mode
        CosSaveParams saveParams = new CosSaveParams(CosSaveParams.SAVE_STYLE_FULL);
        // Replacing the header is what turns the base full save into FDF output; without it the
        // bytes would start with the cos document's default header.
        saveParams.setHeader(FDFHeader);
        try
        {
            getCosDocument().save(byteWriter, saveParams);
        }
        catch (PDFInvalidParameterException ex)
        {
            // An invalid-parameter error can only come from the save parameters built just above,
            // so it is rethrown unchecked rather than added to this method's checked exceptions.
            throw new RuntimeException("Inconsistent parameters during FDF save.", ex);
        }
    }

    /**
     * From here to the end every override throws UnsupportedOperationException, because document
     * info, pages, forms, XMP and viewer preferences belong to PDF structure that this class does
     * not provide.
     */
    @Override
    public PDFDocumentInfo getDocumentInfo()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    @Override
    public PDFPageTree requirePages()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    @Override
    public PDFInteractiveForm getInteractiveForm()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    @Override
    public void setInteractiveForm(PDFInteractiveForm interactiveForm)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public java.io.InputStream exportXMP()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    @Override
    public void importXMP(java.io.InputStream xmpStream)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    @Override
    public PDFViewerPreferences getViewerPreferences()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    @Override
    public void setViewerPreferences(PDFViewerPreferences viewerPreferences)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    @Override
    public PDFViewerPreferences procureViewerPreferences()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    /**
     * Every incremental and full save variant from the base API is blocked, which leaves
     * save(ByteWriter) with its FDF header as the only write path.
     */
    public void incrementalSave(ByteWriter outputStream)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public java.io.InputStream incrementalSave()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }


    public void fullSave(ByteWriter outputStream)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public java.io.InputStream fullSave()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public java.io.InputStream saveFull()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public java.io.InputStream saveFull(PDFSaveFullOptions options)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public void saveFull(ByteWriter outputStream)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public void saveFull(ByteWriter outputStream, PDFSaveFullOptions options)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public java.io.InputStream saveIncremental()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public java.io.InputStream saveIncremental(PDFSaveIncrementalOptions options)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public void saveIncremental(ByteWriter outputStream)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public void saveIncremental(ByteWriter outputStream, PDFSaveIncrementalOptions options)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    /**
     * Encryption queries and setup are rejected as well, including isEncrypted, so a caller cannot
     * use these calls to test an FDF document for encryption.
     */
    @Override
    public boolean unlock(SecurityKey securityKey)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    @Override
    public boolean isEncrypted()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    @Override
    public PDFEncryptionType getEncryptionType()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    @Override
    public PDFEncryption getEncryption()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    @SuppressWarnings("unchecked")
    public PDFEncryption setEncryption(java.util.Map options)
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }

    public boolean authenticateDecryption()
    {
        throw new java.lang.UnsupportedOperationException("Illegal operation");
    }
}
