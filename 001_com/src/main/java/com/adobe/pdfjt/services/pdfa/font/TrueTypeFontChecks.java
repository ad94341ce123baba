/*
 * Checks and repairs TrueType fonts for PDF/A. checkTrueTypeFlags checks the Type entries, checks
 * the encoding against the symbolic or nonsymbolic flag, and counts the font program's cmap
 * subtables through countCmaps, returning error codes. fixTrueTypeFont later reads the error set
 * kept in an UnembeddedFontState: if an encoding error is present it does nothing; otherwise it
 * embeds the program and widths, removes each error it repaired and asks the conversion handler to
 * accept the change.
 */
package com.adobe.pdfjt.services.pdfa.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.opentype.Cmap;
import com.adobe.fontengine.font.opentype.OpenTypeFont;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.font.PDFCosFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa.common.TrueTypeCmapSelector;
import com.adobe.pdfjt.services.pdfa.error.PDFAFontErrorCode;

class TrueTypeFontChecks {
    /**
     * The error set belongs to the state and is changed in place. It comes back unchanged when an
     * encoding error blocks embedding or when embedding fails. Null is returned as soon as the
     * handler refuses a change. The handler must not be null once embedding succeeds and any of
     * the handled codes is present, or the k_Width key is absent.
     */
    static PDFAErrorSetFont fixTrueTypeFont(final PDFFontSimple pdfFontSimple, final UnembeddedFontState unembeddedFontState, final PDFAConversionHandler pdfaConversionHandler, final FontContext fontContext) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, FontEngineException, PDFInvalidParameterException {
        if (unembeddedFontState == null) {
            return new PDFAErrorSetFont();
        }
        final PDFAErrorSetFont errorSet = unembeddedFontState.getErrorSet();
        if (pdfFontSimple == null) {
            return errorSet;
        }
        // Embedding cannot repair these encoding errors, so they are returned without touching the
        // font.
        if (FontProcessor.hasErrorCode(errorSet, PDFAFontErrorCode.nonSymbolicTrueTypeEncodingDifferencesNotAllowed) || FontProcessor.hasErrorCode(errorSet, PDFAFontErrorCode.nonSymbolicTrueTypeEncodingNotMacRomanWinAnsi) || FontProcessor.hasErrorCode(errorSet, PDFAFontErrorCode.symbolicTrueTypeEncodingNotAllowed)) {
            return errorSet;
        }
        if (!FontProcessorUtils.embedTrueTypeFont(pdfFontSimple, unembeddedFontState)) {
            return errorSet;
        }
        if (FontProcessor.hasErrorCode(errorSet, PDFAFontErrorCode.symbolicTTProgramCmapTableDoesNotHaveOneEntry)) {
            // The code is removed before the handler is asked, so it stays removed even when null
            // is returned.
            FontProcessor.removeErrorCode(errorSet, PDFAFontErrorCode.symbolicTTProgramCmapTableDoesNotHaveOneEntry);
            if (!pdfaConversionHandler.trueTypeFontReEmbedded(pdfFontSimple)) {
                return null;
            }
        }
        if (FontProcessor.hasErrorCode(errorSet, PDFAFontErrorCode.fontNotEmbedded)) {
            FontProcessor.removeErrorCode(errorSet, PDFAFontErrorCode.fontNotEmbedded);
            if (!pdfaConversionHandler.fontEmbedded(pdfFontSimple)) {
                return null;
            }
        }
        if (FontProcessor.hasErrorCode(errorSet, PDFAFontErrorCode.openTypeFontEmbeddingNotAllowed)) {
            FontProcessor.removeErrorCode(errorSet, PDFAFontErrorCode.openTypeFontEmbeddingNotAllowed);
            if (!pdfaConversionHandler.openTypeFontReEmbedded(pdfFontSimple)) {
                return null;
            }
        }
        // Widths are always written here. The handler is told about it only when a widths error
        // was recorded or the dictionary still lacks the k_Width key afterwards.
        FontProcessorUtils.embedWidthsArray(pdfFontSimple, unembeddedFontState, fontContext);
        if (FontProcessor.hasErrorCode(errorSet, PDFAFontErrorCode.mismatchedWidthsInfo) || FontProcessor.hasErrorCode(errorSet, PDFAFontErrorCode.missingOrIncompleteWidthsArray) || !pdfFontSimple.getCosDictionary().containsKey(ASName.k_Width)) {
            FontProcessor.removeErrorCode(errorSet, PDFAFontErrorCode.mismatchedWidthsInfo);
            FontProcessor.removeErrorCode(errorSet, PDFAFontErrorCode.missingOrIncompleteWidthsArray);
            if (!pdfaConversionHandler.widthsMetricsUpdated(pdfFontSimple)) {
                return null;
            }
        }
        return errorSet;
    }
    
    /**
     * Fonts whose subtype is not TrueType get an empty set, and getSubtype must not return null.
     * The nonsymbolic flag is tested first, so a font with both flags is handled as nonsymbolic
     * and a font with neither gets no encoding checks.
     */
    static PDFAErrorSetFont checkTrueTypeFlags(final PDFFont pdfFont, final PDFAConversionHandler pdfaConversionHandler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFAErrorSetFont pdfaErrorSetFont = new PDFAErrorSetFont();
        if (pdfFont == null) {
            return pdfaErrorSetFont;
        }
        if (!pdfFont.getSubtype().equals(ASName.k_TrueType)) {
            return pdfaErrorSetFont;
        }
        final PDFFontSimple pdfFontSimple = (PDFFontSimple)pdfFont;
        FontProcessor.checkTypeEntry(pdfFontSimple.getCosDictionary(), ASName.k_Font, pdfaConversionHandler, pdfaErrorSetFont, PDFAFontErrorCode.typeIncorrectInFont, PDFAFontErrorCode.typeAbsentInFont);
        final PDFFontDescriptor fontDescriptor = pdfFontSimple.getFontDescriptor();
        if (fontDescriptor == null) {
            return pdfaErrorSetFont;
        }
        final PDFCosFontDescriptor pdfCosDescriptor = fontDescriptor.getPDFCosDescriptor();
        if (pdfCosDescriptor != null) {
            FontProcessor.checkTypeEntry(pdfCosDescriptor.getCosDictionary(), ASName.k_FontDescriptor, pdfaConversionHandler, pdfaErrorSetFont, PDFAFontErrorCode.typeIncorrectInFontDescriptor, PDFAFontErrorCode.typeAbsentInFontDescriptor);
        }
        if ((fontDescriptor.getFlags() & PDFFontDescriptor.kNonsymbolic) == PDFFontDescriptor.kNonsymbolic) {
            final PDFSimpleFontEncoding encoding = pdfFontSimple.getEncoding();
            if (encoding != null) {
                // A nonsymbolic font may have no encoding; if it has one, it must have no
                // Differences and must be MacRoman or WinAnsi.
                if (encoding.getDifferences() != null) {
                    pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.nonSymbolicTrueTypeEncodingDifferencesNotAllowed);
                }
                else if (!encoding.isMacRomanEncoding() && !encoding.isWinAnsiEncoding()) {
                    pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.nonSymbolicTrueTypeEncodingNotMacRomanWinAnsi);
                }
            }
        }
        else if ((fontDescriptor.getFlags() & PDFFontDescriptor.kSymbolic) == PDFFontDescriptor.kSymbolic) {
            if (pdfFontSimple.getEncoding() != null) {
                pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.symbolicTrueTypeEncodingNotAllowed);
            }
            try {
                final int count = countCmaps(pdfFontSimple, new TrueTypeCmapSelector());
                // A symbolic font needs exactly one subtable; -1 means no TrueType cmap could be
                // read, which is not reported here.
                if (count != -1 && count != 1) {
                    pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.symbolicTTProgramCmapTableDoesNotHaveOneEntry);
                }
            }
            catch (FontEngineException ex) {
                pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.fontDataCorrupt);
            }
        }
        return pdfaErrorSetFont;
    }
    
    /**
     * Returns -1 when there is no font, no font data, no cmap table, or the unwrapped data is not
     * OpenType with TrueType outlines; otherwise returns the subtable count from a new selector,
     * not from the one passed in.
     */
    static int countCmaps(final PDFFontSimple pdfFontSimple, final Cmap.CmapSelector cmapSelector) throws FontLoadingException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, InvalidFontException, UnsupportedFontException {
        int n = -1;
        final Font afeFont = pdfFontSimple.getAFEFont();
        if (afeFont != null) {
            final FontData fontData = ((FontImpl)afeFont).getFontData();
            if (fontData == null) {
                return n;
            }
            final FontData unwrapFontData = PDFFontUtils.unwrapFontData(fontData);
            if (unwrapFontData instanceof OpenTypeFont && ((OpenTypeFont)unwrapFontData).getCFFFont() == null) {
                final Cmap cmap = ((OpenTypeFont)unwrapFontData).cmap;
                if (cmap != null) {
                    final TrueTypeCmapSelector trueTypeCmapSelector = new TrueTypeCmapSelector();
                    cmap.enumerateCmaps(trueTypeCmapSelector);
                    n = trueTypeCmapSelector.getCmapCount();
                }
            }
        }
        return n;
    }
}
