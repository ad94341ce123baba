/*
 * Runs a content's instructions through a filter and into a writer. A fresh reader heads the
 * chain, the filter sits in the middle, and a ContentStreamWriter at the end feeds the writer. The
 * content is replaced only by the in-place overload, and only after filtering has finished.
 */
package com.adobe.pdfjt.pdf.contentmodify.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.IContentStreamFilter;

import java.io.IOException;

/**
 * Runs a content through a filter: a reader hands the instructions to the filter, which hands
 * what it keeps or makes on to a writer.
 */
public final class ContentStreamTransformer
{
    /**
     * Only static methods are offered, so no instance is made.
     */
    private ContentStreamTransformer()
    {
    }

    /**
     * Rewrites the content in place: its contents get the filtered instructions.
     */
    public static void transformContent(Content content, IContentStreamFilter filter)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException
    {
        // The writer is made for the content's own document.
        ContentWriter writer = ContentWriter.newInstance(content.getPDFDocument());
        InputByteStream filtered = transformContent(content, filter, writer);
        // Replacement happens only if filtering returned normally; on an exception the old
        // contents are left as they were.
        content.getContents().setContents(filtered);
    }

    /**
     * Filters the content into the writer and returns what was written; the content itself is
     * left as it is.
     */
    public static InputByteStream transformContent(Content content, IContentStreamFilter filter, ContentWriter writer)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException
    {
        ContentStreamReader reader = new ContentStreamReader();
        // The reader is linked as the filter's parent and the writer wrapper as its handler before
        // parse starts, so every instruction has a place to go.
        filter.setParent(reader);
        filter.setContentStreamHandler(new ContentStreamWriter(writer));
        ContentReader contentReader = ContentReader.newInstance(content);
        try
        {
            filter.parse(contentReader);
        }
        finally
        {
            try
            {
                contentReader.close();
            }
            catch (IOException e)
            {
                // A close failure must not hide a filtering failure.
            }
        }
        // The writer is closed only after the reader, and its stream is the filtered result.
        return writer.close().getContentStream();
    }
}
