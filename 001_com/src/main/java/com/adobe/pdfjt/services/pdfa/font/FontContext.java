/*
 * Holds per-document font state for PDF/A processing. On top of what BaseFontContext keeps, it
 * maps font dictionaries to their font error sets and maps fonts without embedded programs to
 * their embedding state.
 */
package com.adobe.pdfjt.services.pdfa.font;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.common.BaseFontContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class FontContext
        extends BaseFontContext {
    /**
     * Both maps are LinkedHashMaps, so iteration follows insertion order. The getters hand out the
     * live maps, which callers fill directly.
     */
    private Map<CosObject, PDFAErrorSetFont> fontDictErrors;
    /**
     * FontEmbedder walks this map in insertion order and clears it once every font has been
     * processed.
     */
    protected Map<PDFFont, UnembeddedFontState> unembeddedFonts;

    public FontContext(PDFDocument document)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super(document);

        fontDictErrors = new LinkedHashMap<>();
        unembeddedFonts = new LinkedHashMap<>();
    }

    public Map<CosObject, PDFAErrorSetFont> getFontDictErrors() {
        return fontDictErrors;
    }

    public Map<PDFFont, UnembeddedFontState> getUnembeddedFonts() {
        return unembeddedFonts;
    }
}
