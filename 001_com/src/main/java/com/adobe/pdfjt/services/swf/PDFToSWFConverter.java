/*
 * Converts one PDF page into SWF data written to a ByteWriter. toSWF checks its arguments and
 * creates an SWFDocument for the page's document at the requested version. A ContentStreamParser
 * then walks the page's objects into that document at the option width and height, and writeArea
 * receives the parsed result together with the writer.
 */
package com.adobe.pdfjt.services.swf;

import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.pdfParser.ContentStreamParser;

import java.io.IOException;

public class PDFToSWFConverter {
    public static void toSWF(PDFPage page, PDFFontSet fontSet, SWFConversionOptions options, ByteWriter swfWriter)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, IOException, PDFFontException,
            PDFConfigurationException, PDFInvalidParameterException {

        // Null options are replaced before any check, so version 10, width and height 0 and no
        // downsampling factors apply.
        if (options == null) {
            options = new SWFConversionOptions();
        }
        
        // Page and font set are required; either one being null raises
        // PDFInvalidParameterException before anything is built.
        if (page == null) {
            throw new PDFInvalidParameterException("PDF page can not be null.");
        }

        if (fontSet == null) {
            throw new PDFInvalidParameterException("PDF font set can not be null.");
        }

        SWFDocument swfDocument = new SWFDocument(page.getPDFDocument(), options.getVersion());
        swfDocument.writeArea(new ContentStreamParser<>(swfDocument, fontSet,
                options.getImagesDownsamplingFactors(), false, null, false)
                .processObjectsInPage(page, options.getWidth(), options.getHeight(), false), swfWriter);
    }
}
