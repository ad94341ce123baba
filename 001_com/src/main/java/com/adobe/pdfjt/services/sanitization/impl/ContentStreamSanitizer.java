/*
 * Rewrites one content stream by reading its operators through a ContentOperatorProcessor wired to
 * a ContentStreamWriter, then returns the contents the writer yields when closed. The caller may
 * pass a writer; otherwise one is created over a new contents object in the same document, bound
 * to the given resources. Either way, the writer is configured here and closed here, so a
 * caller-supplied writer cannot be reused afterward.
 */
package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.Content;
import com.adobe.pdfjt.pdf.content.ContentReader;
import com.adobe.pdfjt.pdf.contentmodify.ContentWriter;
import com.adobe.pdfjt.pdf.contentmodify.ModifiableContent;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamReader;
import com.adobe.pdfjt.pdf.contentmodify.impl.ContentStreamWriter;
import com.adobe.pdfjt.pdf.document.PDFContents;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.io.IOException;

class ContentStreamSanitizer {
    /**
     * Returns null when contents is null; when resources is null, no resource name is recorded.
     */
    static PDFContents sanitize(PDFContents contents,
                                ContentWriter optionalWriter,
                                PDFResources resources,
                                SanitizationContext sanitizationContext,
                                PDFPage page) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException {
        PDFContents contentsToReturn = null;

        if (resources != null) {
            // Recorded before the null-contents check, so the resources are registered even when
            // there is no content.
            sanitizationContext.recordResourceName(resources.getCosObject(), null, null);
        }
        // If there are no contents nothing can be sanitized at below level. Hence returning early
        if(null == contents) {
            return null;
        }
        ContentReader contentReader = null;
        ContentWriter contentWriter = optionalWriter;
        ContentStreamReader streamReader = null;
        ContentStreamWriter streamWriter = null;
        try {
            if (null == optionalWriter) {
                // The new writer targets a new PDFContents, and the input contents is only read.
                contentWriter = ContentWriter.newInstance(
                        ModifiableContent.getInstance(PDFContents.newInstance(contents.getPDFDocument()), resources));
            }
            // Applied to a caller-supplied writer as well.
            SanitizationHelper.configureWriter(contentWriter);

            /****************************************************************************
             * Now that we have a content input stream and a content output stream, we're
             * ready to clean up the content stream.
             ***************************************************************************/
            streamWriter = new ContentStreamWriter(contentWriter);
            streamReader = new ContentStreamReader();

            Content content = Content.getInstance(contents, resources);

            ContentOperatorProcessor processor = new ContentOperatorProcessor(streamWriter, streamReader,
                    resources, sanitizationContext,page);

            /********************************** Parse content streams ********************/
            contentReader = ContentReader.newInstance(content);
            processor.parse(contentReader);
        } finally {
            // The reader is closed inside an inner try, so the writer is still closed and its
            // contents captured even when closing the reader throws. If parsing threw, the writer
            // is closed but the exception propagates and nothing is returned.
            try {
                try {
                    if (null != contentReader) {
                        contentReader.close();
                    }

                } finally {
                    if (null != contentWriter) {
                        contentsToReturn = contentWriter.close().getContents();
                    }
                }
            } catch (IOException e) {
                // IOExceptions from closing are rethrown as PDFIOException, one of the method's
                // declared exceptions.
                throw new PDFIOException(e);
            }
        }
        return contentsToReturn;
    }


}
