package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameDictionary;

/**
 * Internal class RootSanitizer: it is used to sanitize the document object.
 */

public class RootSanitizer
{
    private RootSanitizer() {
    }

    /**
     * API to sanitize the document object
     */
    public static void sanitize(final PDFDocument document, final SanitizationContext context)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {

        // Helper sanitization runs first, before the entries below are cleared.
        SanitizationHelper.sanitizeDocument(document);

        final PDFCatalog catalog = document.requireCatalog();

        // Remove document information dictionary
        document.setDocumentInfo(null);

        // Remove URI dictionary
        catalog.setURI(null);

        // Remove named embedded file
        final PDFNameDictionary namesDict = catalog.getNameDictionary();
        // A document with no name dictionary has no named embedded files to clear.
        if (namesDict != null) {
            namesDict.setNamedEmbeddedFiles(null);
        }
    }

}
