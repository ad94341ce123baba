/*
 * Handler installed when the caller registers none: it supplies a Flate filter for images and
 * reports View as the optional-content usage event.
 */
package com.adobe.pdfjt.services.sanitization.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.filters.PDFFilter;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectImage;
import com.adobe.pdfjt.services.sanitization.SanitizationHandler;

public class DefaultSanitizationHandler implements SanitizationHandler
{
    @Override
    public PDFFilter replaceImageCompressionFilter(PDFXObjectImage image, ASName name)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Each call creates a new Flate filter for the image's document, with null as the second
        // argument. The name argument is never read.
        return PDFFilterFlate.newInstance(image.getPDFDocument(), null);
    }

    @Override
    public ASName getOCUsageAppEvent()
    {
        return ASName.k_View;
    }
}
