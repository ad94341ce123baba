/*
 * Holds one document and forwards each save step to it unchanged, keeping no state of its own. The
 * methods are protected, so the steps are reached through a subclass or from this package. Callers
 * run them in order: preSave, then doSave to write the bytes, then postSave last, because postSave
 * may release the document.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;

/**
 * Gives code outside this package access to the separate steps of a document save (preSave,
 * doSave, postSave), so that a caller can do work of its own between them, as signing does. Each
 * step forwards to the document.
 */
public class PDFDocumentProxy
{
    /**
     * Final, so a proxy stays bound to one document for its whole life.
     */
    protected final PDFDocument pdfDocument;

    /**
     * There is no null check here; a null document fails on the first step called.
     */
    protected PDFDocumentProxy(PDFDocument pdfDocument)
    {
        this.pdfDocument = pdfDocument;
    }

    /**
     * Notifies the document's listeners of the save (and of the close, when the options ask for
     * it).
     */
    protected void preSave(PDFSaveOptions saveOptions) throws PDFUnableToCompleteOperationException
    {
        this.pdfDocument.preSave(saveOptions);
    }

    /**
     * Writes the document with the given options.
     */
    protected void doSave(ByteWriter writer, PDFSaveOptions saveOptions)
        throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException,
        PDFSecurityException
    {
        this.pdfDocument.doSave(writer, saveOptions);
    }

    /**
     * Releases the document after the save when the options ask to close it.
     */
    protected void postSave(PDFSaveOptions saveOptions)
        throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException,
        PDFSecurityException
    {
        // The document may be released here, so no further step should be called on it afterwards.
        this.pdfDocument.postSave(saveOptions);
    }
}
