/*
 * Heads a chain of content filters: it reads instructions and passes them to a handler, which may
 * itself pass them further along.
 */
package com.adobe.pdfjt.pdf.contentmodify;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.content.processor.IOperatorHandler;

/**
 * The start of a content modification chain: reads instructions and hands them to its handler,
 * which may be a filter handing them on in turn.
 */
public interface IContentStreamReader
{
    /**
     * Sets where parse sends each instruction; parse needs it to be set first.
     */
    void setContentStreamHandler(IOperatorHandler handler);

    /**
     * Reads every instruction left in the reader and hands it to the handler.
     */
    void parse(ContentReader reader)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException;
}
