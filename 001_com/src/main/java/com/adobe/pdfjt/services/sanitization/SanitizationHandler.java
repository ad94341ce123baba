package com.adobe.pdfjt.services.sanitization;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.filters.PDFFilter;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;

/**
 * Lets callers choose how images are recompressed and which usage event is used during
 * sanitization.
 */
public interface SanitizationHandler
{
    /**
     * Implementations are encouraged to provide compression filter
     * according to their requirements and preferences.
     *
     * Note: The default handler uses the Flate compression filter for images.
     */
    PDFFilter replaceImageCompressionFilter(PDFXObjectImage image,
        ASName name) throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException;
    /**
     * The default handler returns ASName.k_View.
     */
    ASName getOCUsageAppEvent();
}
