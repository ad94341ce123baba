/*
 * Runs whole-document sanitization. It checks the options, then passes the catalog, the COS object
 * graph and each page through their sanitizers in that order. A post step runs even when one of
 * those steps throws, and the result is then saved to the caller's writer.
 */
package com.adobe.pdfjt.services.sanitization;

import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFSaveIncrementalOptions;
import com.adobe.pdfjt.pdf.document.PDFSaveLinearOptions;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.sanitization.impl.CosObjectsSanitizer;
import com.adobe.pdfjt.services.sanitization.impl.DefaultSanitizationHandler;
import com.adobe.pdfjt.services.sanitization.impl.PageSanitizer;
import com.adobe.pdfjt.services.sanitization.impl.PostSanitizer;
import com.adobe.pdfjt.services.sanitization.impl.RootSanitizer;
import com.adobe.pdfjt.services.sanitization.impl.SanitizationContext;

import java.util.Iterator;

public class SanitizationService {
    private SanitizationService() {}

    public static PDFDocument sanitizeDocument(PDFDocument document, SanitizationOptions options, ByteWriter populateByteWriterWithData)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException,
            PDFFontException, PDFConfigurationException, PDFUnableToCompleteOperationException {
        // These null checks come before validateOptions, which separately rejects missing save
        // options, so every required input is checked before the document is touched.
        if (options == null) {
            throw new PDFInvalidParameterException("Sanitization options can't be null.");
        }
        if (options.getPDFFontSet() == null) {
            throw new PDFInvalidParameterException("PDF font set can't be null.");
        }
        if (populateByteWriterWithData == null) {
            throw new PDFInvalidParameterException("Bytewriter can't be null.");
        }
        validateOptions(options);
        // The context is built from the options before any default handler is registered on them.
        SanitizationContext context = new SanitizationContext(options);
        // When no handler is set, a default one is stored on the caller's own options object, so
        // later calls with the same options reuse it.
        if(options.getHandler() == null) {
            options.registerHandler(new DefaultSanitizationHandler());
        }
        try
        {
            // Root-level sanitizing comes first, then the walk over every COS object from the
            // catalog, then each page in the order the page tree's iterator gives.
            RootSanitizer.sanitize(document, context);
            CosObjectsSanitizer.sanitize(document, context);
            Iterator iter = document.requirePages().iterator();
            while(iter.hasNext()) {
                PDFPage page = (PDFPage) iter.next();
                PageSanitizer.sanitize(page, context);
            }
        }finally
        {
            // PostSanitizer runs whether or not the earlier steps threw. If one did, the exception
            // still propagates after this step, and the save below is never reached.
            PostSanitizer.sanitize(document, context);
        }
        // Saving happens only when every step succeeded; the same document instance that was
        // passed in is returned.
        document.save(populateByteWriterWithData, options.getSaveOptions());
        return document;
    }

    /**
     * Rejects null save options and incremental save options. For linear save options, it sets
     * object compression mode 1 directly on the caller's save options object.
     */
    private static void validateOptions(SanitizationOptions options) throws PDFInvalidParameterException
    {
        if (options.getSaveOptions() == null) {
            throw new PDFInvalidParameterException("PDF save options can't be null.");
        }
        else if (options.getSaveOptions() instanceof PDFSaveIncrementalOptions)
        {
            throw new PDFInvalidParameterException("Document can't be saved incrementally after sanitization.");
        }
        if( options.getSaveOptions() instanceof PDFSaveLinearOptions) {
            options.getSaveOptions().setObjectCompressionMode(1);
        }
    }
}
