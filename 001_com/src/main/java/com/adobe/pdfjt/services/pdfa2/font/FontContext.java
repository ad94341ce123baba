package com.adobe.pdfjt.services.pdfa2.font;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.services.pdfa.common.BaseFontContext;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds per-document font state for PDF/A-2 on top of the base context: fonts that still need
 * embedding and errors found per font dictionary.
 */
public class FontContext extends BaseFontContext
{
    /**
     * Document scope map containing unembedded fonts.
     */
    private Map<PDFFont, FontErrorInfo> unembeddedFonts;

    /**
     * Font dictionaries that contained errors
     */
    private Map<CosObject, PDFA2ErrorSet<PDFA2AbstractFontErrorCode>> fontDictErrors;

    /**
     * @return the map: key:font dictionary - value: PDFA2ErrorSet
     */
    public Map<CosObject, PDFA2ErrorSet<PDFA2AbstractFontErrorCode>> getFontDictErrors()
    {
        // Returns the live map, not a copy, so callers' changes are seen by every later user of
        // this context.
        return fontDictErrors;
    }

    /**
     * @return the map:
     *         key: font
     *         value: FontErrorInfo
     */
    public Map<PDFFont, FontErrorInfo> getUnembeddedFonts()
    {
        // Returns the live map; FontEmbedder.processUnembeddedFonts reads and updates its entries
        // and clears it after a full pass.
        return unembeddedFonts;
    }

    /**
     * Create font context for document
     *
     * @param doc
     *            the document
     *
     * @throws PDFInvalidDocumentException
     *             if the document is damaged and cannot be recovered
     * @throws PDFIOException
     *             if an IO error occurs
     * @throws PDFSecurityException
     *             if a security error occurs
     */
    public FontContext(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(doc);

        // LinkedHashMap keeps insertion order. The canonical-font search in FontEmbedder only
        // looks at keys after the current one, so a stable order decides which instance is
        // canonical.
        this.unembeddedFonts = new LinkedHashMap<PDFFont, FontErrorInfo>();
        this.fontDictErrors = new LinkedHashMap<CosObject, PDFA2ErrorSet<PDFA2AbstractFontErrorCode>>();
    }
}
