/*
 * Gives every model object a fixed link to its document, through which it also reaches the
 * document's stream manager.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.internal.io.stream.StreamManager;

/**
 * The root of the PDF object model: every object knows the document it belongs to.
 */
public abstract class PDFObject
{
    /**
     * Set once by the constructor and never changed, so an object cannot move to another document.
     */
    private final PDFDocument pdfDocument;

    protected PDFObject(PDFDocument pdfDocument)
    {
        this.pdfDocument = pdfDocument;
    }

    /**
     * The document this object belongs to.
     */
    public PDFDocument getPDFDocument()
    {
        return this.pdfDocument;
    }

    /**
     * The stream manager of the document this object belongs to, used to create the byte streams
     * that back new stream data.
     */
    public StreamManager getStreamManager()
    {
        return this.pdfDocument.getStreamManager();
    }
}
