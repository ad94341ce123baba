package com.peldevo.pdf.dumper;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.page.PDFPage;
import com.adobe.pdfjt.services.fontresources.PDFFontSetUtil;
import com.adobe.pdfjt.services.pdfParser.ContentStreamParser;

import java.io.IOException;

/**
 * The class for dumping content as text.
 */
public final class ContentDumper {
    // No instance
    private ContentDumper() {
    }

    /**
     * Dumps the PDF page content into text.
     * 
     * @param page The PDF page
     * @param fontSet The fontset to use while dumping. If not specified, a working font set is built for the document.
     * @return The dumped content string
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws IOException
     * @throws PDFInvalidParameterException
     * @throws PDFFontException
     * @throws PDFConfigurationException
     */
    public static String getPageContextDump(final PDFPage page, final PDFFontSet fontSet)
            throws PDFInvalidDocumentException,
            PDFIOException, PDFSecurityException, IOException, PDFInvalidParameterException, PDFFontException,
            PDFConfigurationException {
        // A null page is rejected with the library's parameter exception before anything is looked
        // up from it.
        if (page == null) {
            throw new PDFInvalidParameterException("PDF page can not be null.");
        }
        // The document supplies the locale for the fallback font set below. A font set passed in
        // by the caller is used as is, and no working set is built.
        final PDFDocument document = page.getPDFDocument();

        // Build a font set if it wasn't provided
        final PDFFontSet pdfFontSet = fontSet != null ? fontSet :
                PDFFontSetUtil.buildWorkingFontSet(document, null, document.getDocumentLocale(), null);

        // Create the dumper document & context
        final DumperDocument dumperDocument = new DumperDocument();
        // A new context is made for each call, so state names restart at Gs0 and Ts0 in every
        // dump, and tiling patterns are written again for each page.
        final DumperDocumentContext ddc = new DumperDocumentContext();

        // The dumper document is handed to the parser, so the display area and items come from
        // DumperFactory. The cast to DumperDisplayArea below depends on that.
        final ContentStreamParser parser =
                        new ContentStreamParser<>(
                                dumperDocument,
                                pdfFontSet,
                                null,
                                false,
                                null,
                                false);

        // Processing objects in page returns the page's display area
        final DumperDisplayArea dda = (DumperDisplayArea) parser.processObjectsInPage(page, 0, 0, false);

        // Return the display area formatted as text
        return dumperDocument.dumpDisplayArea(dda, ddc);

    }
}
