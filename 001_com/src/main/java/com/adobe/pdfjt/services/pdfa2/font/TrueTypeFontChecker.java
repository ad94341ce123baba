/*
 * Checks simple TrueType fonts against PDF/A-2 font rules and repairs what can be repaired.
 * validateTrueTypeFont reads the font dictionary and records error codes: /Type names on the font
 * and its descriptor, then encoding and cmap rules chosen by the descriptor's symbolic flags, then
 * the ToUnicode requirement. validateSimpleTrueTypeFont takes errors already gathered in a
 * FontErrorInfo, stops early on encoding errors it cannot correct, embeds the font program, and
 * then clears each correctable code and reports it to the handler. A null result means the handler
 * aborted, which is different from an empty error set.
 */
package com.adobe.pdfjt.services.pdfa2.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.font.PDFCosFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFEncodingDifferences;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.AdobeGlyphList;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa.common.TrueTypeCmapSelector;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorFontDataCorrupt;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorFontNotEmbedded;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMismatchedWidthsInfo;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMissingOrIncompleteWidthsArray;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorNonSymbolicTTProgramCmapTableHasNoEntry;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorNonSymbolicTrueTypeEncodingDifferencesNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorNonSymbolicTrueTypeEncodingNotMacRomanWinAnsi;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorSymbolicTTProgramCmapTableDoesNotHaveOneEntryAndMS3_0_encoding;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorSymbolicTrueTypeEncodingNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTextNotMappedToUnicode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeAbsentInFont;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeAbsentInFontDescriptor;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeIncorrectInFont;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeIncorrectInFontDescriptor;

import java.util.HashSet;
import java.util.Map;

/**
 * Stateless holder of static, package-private checks; nothing is shared between calls except the
 * objects passed in.
 */
class TrueTypeFontChecker {

    /**
     * Validates Simple TrueType fonts and attempts to handle corrupt fonts by re-embedding their
     * font programs.
     *
     * @param simple Font to be validated.
     * @param fontErrorInfo Object holding the errors for the font to be validated.
     * @param handler The PDFA2ConversionHandler instance used to handle any corrections
     * required in order to process the simple font.
     * @param fontContext The FontContext instance used to hold any contextual information about the
     * document's fonts, required in order to process the simple font.
     *
     * @return PDFA2ErrorSet<PDFA2AbstractFontErrorCode> Returns the error set for the simple
     * TrueType font which will have been updated if any corrections have been made.
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @throws FontEngineException
     * @throws PDFInvalidParameterException
     */
    static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> validateSimpleTrueTypeFont(PDFFontSimple simple,
                                                                                FontErrorInfo fontErrorInfo,
                                                                                PDFA2ConversionHandler handler,
                                                                                FontContext fontContext,
                                                                                PDFA2ConformanceLevel conformanceLevel)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, FontEngineException,
            PDFInvalidParameterException {

        // A missing FontErrorInfo yields a fresh empty set rather than null, because null is
        // reserved to signal that the handler aborted.
        if (fontErrorInfo == null) {
            return new PDFA2ErrorSet<>();
        }

        // This set belongs to fontErrorInfo and is changed in place, so the caller's FontErrorInfo
        // shows every code cleared below.
        PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorsForSimpleTTFont = fontErrorInfo.getErrors();
        if (simple == null) {
            return errorsForSimpleTTFont;
        }
        // Tested before embedding, so a font with any of these encoding errors is returned
        // untouched and nothing is embedded for it.
        if (errorsForSimpleTTFont.errorCodeSet(PDFA2FontErrorNonSymbolicTrueTypeEncodingDifferencesNotAllowed.class) ||
                errorsForSimpleTTFont.errorCodeSet(PDFA2FontErrorNonSymbolicTrueTypeEncodingNotMacRomanWinAnsi.class) ||
                errorsForSimpleTTFont.errorCodeSet(PDFA2FontErrorSymbolicTrueTypeEncodingNotAllowed.class)) {
            // Cannot correct so return PDFA2ErrorSet with these errors set.
            return errorsForSimpleTTFont;
        }
        // Every later step depends on this succeeding; on failure all previously set codes,
        // including the widths and ToUnicode ones, stay set.
        if (!FontProcessorUtils.embedTrueTypeFont(simple, fontErrorInfo)) {
            // Font could not be embedded - character code level and widths checking not attempted.
            return errorsForSimpleTTFont;
        }

        // font was successfully embedded
        if (errorsForSimpleTTFont.errorCodeSet(PDFA2FontErrorSymbolicTTProgramCmapTableDoesNotHaveOneEntryAndMS3_0_encoding.class)) {
            // The code is cleared before the handler is told. If the handler returns false, null
            // is returned, and the shared set has already lost this code.
            errorsForSimpleTTFont.unSetErrorCode(PDFA2FontErrorSymbolicTTProgramCmapTableDoesNotHaveOneEntryAndMS3_0_encoding.class);
            if (!handler.trueTypeFontReEmbedded(simple)) return null; // aborted
        }
        if (errorsForSimpleTTFont.errorCodeSet(PDFA2FontErrorFontNotEmbedded.class)) {
            // The successful embed above counts as the correction for a not-embedded font, so the
            // code is cleared and the handler is notified.
            errorsForSimpleTTFont.unSetErrorCode(PDFA2FontErrorFontNotEmbedded.class);
            if (!handler.fontEmbedded(simple)) return null; // aborted
        }
        if (errorsForSimpleTTFont.errorCodeSet(PDFA2FontErrorTextNotMappedToUnicode.class)) {
            errorsForSimpleTTFont.unSetErrorCode(PDFA2FontErrorTextNotMappedToUnicode.class);
            // The code is cleared before this call and the same set is passed in, so whatever the
            // call leaves in the set is what this method returns.
            FontProcessorUtils.processToUnicodeRequirement(handler, fontErrorInfo.getCharCodes(), errorsForSimpleTTFont, simple, conformanceLevel);
        }
        // Widths are embedded on every run that gets past embedding, not only when a widths error
        // was recorded.
        FontProcessorUtils.embedWidthsArray(simple, fontErrorInfo, fontContext);
        if (errorsForSimpleTTFont.errorCodeSet(PDFA2FontErrorMismatchedWidthsInfo.class) ||
                errorsForSimpleTTFont.errorCodeSet(PDFA2FontErrorMissingOrIncompleteWidthsArray.class) ||
                (simple.getCosDictionary().containsKey(ASName.k_Width) == false) ) {
            // Both widths codes are cleared together, because a single widths update is treated as
            // the fix for either one.
            errorsForSimpleTTFont.unSetErrorCode(PDFA2FontErrorMismatchedWidthsInfo.class);
            errorsForSimpleTTFont.unSetErrorCode(PDFA2FontErrorMissingOrIncompleteWidthsArray.class);
            if (!handler.widthsMetricsUpdated(simple)) return null; // aborted
        }

        return errorsForSimpleTTFont;
    }


    /**
     * Builds a new error set instead of reading a FontErrorInfo. Null fonts and non-TrueType
     * subtypes get an empty set. validateSimpleType1Font in this package calls it with null
     * pageCharCodes.
     */
    static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> validateTrueTypeFont(PDFFont fontAfterShalowEmbed,
                                                                          PDFA2ConversionHandler handler,
                                                                          HashSet<Integer> pageCharCodes,
                                                                          PDFA2ConformanceLevel conformanceLevel)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {

        int fontObjNum, fontObjGen;
        CosObject objForFontType, objForFontTypeInDescriptor;
        String fontType, fontTypeInDescriptor;

        PDFA2ErrorSet<PDFA2AbstractFontErrorCode> ttfErrors = new PDFA2ErrorSet<>();
        if (fontAfterShalowEmbed == null) {
            return ttfErrors;
        }

        ASName fontSubtype = fontAfterShalowEmbed.getSubtype();
        if (fontSubtype.equals(ASName.k_TrueType) == false) {
            return ttfErrors;
        }

        // The object number and generation identify the font in each font-level error code
        // recorded below.
        fontObjNum = fontAfterShalowEmbed.getCosObject().getObjNum();
        fontObjGen = fontAfterShalowEmbed.getCosObject().getObjGen();

        // The current /Type value is kept only when it is a name, so the incorrect-type error can
        // report it; any other value is reported as null.
        objForFontType = fontAfterShalowEmbed.getCosDictionary().get(ASName.k_Type);
        fontType = null;
        if (objForFontType instanceof CosName) {
            fontType = ((CosName)objForFontType).nameValue().asString();
        }
        // Both possible error codes are built here, and setFontTypeName decides which one applies,
        // if any.
        FontProcessor.setFontTypeName(fontAfterShalowEmbed.getCosDictionary(), ASName.k_Font, handler, ttfErrors,
                new PDFA2FontErrorTypeIncorrectInFont(fontType, fontObjNum, fontObjGen),
                new PDFA2FontErrorTypeAbsentInFont(fontObjNum, fontObjGen));

        // The cast relies on the TrueType subtype check above.
        PDFFontSimple simpleFont = (PDFFontSimple)fontAfterShalowEmbed;

        PDFFontDescriptor descriptor = simpleFont.getFontDescriptor();
        // Without a descriptor there are no flags to test, so the flag checks and the ToUnicode
        // step are both skipped and only the /Type errors are returned.
        if (descriptor == null) {
            return ttfErrors;
        }

        PDFCosFontDescriptor cosDescriptor = descriptor.getPDFCosDescriptor();
        if (cosDescriptor != null) {
            objForFontTypeInDescriptor = cosDescriptor.getCosDictionary().get(ASName.k_Type);
            fontTypeInDescriptor = null;
            if (objForFontTypeInDescriptor instanceof CosName) {
                fontTypeInDescriptor = ((CosName)objForFontTypeInDescriptor).nameValue().asString();
            }
            // The descriptor's own object number and generation are used here, so its errors point
            // at the descriptor and not at the font.
            FontProcessor.setFontTypeName(cosDescriptor.getCosDictionary(), ASName.k_FontDescriptor, handler, ttfErrors,
                    new PDFA2FontErrorTypeIncorrectInFontDescriptor(fontTypeInDescriptor, cosDescriptor.getCosDictionary().getObjNum(), cosDescriptor.getCosDictionary().getObjGen()),
                    new PDFA2FontErrorTypeAbsentInFontDescriptor(cosDescriptor.getCosDictionary().getObjNum(), cosDescriptor.getCosDictionary().getObjGen()));
        }

        // Flag bit 6 (0x20): nonsymbolic
        if ((descriptor.getFlags() & PDFFontDescriptor.kNonsymbolic) == PDFFontDescriptor.kNonsymbolic) {
            // If nonsymbolic the encoding must be MacRomanEncoding or WinAnsiEncoding.
            PDFSimpleFontEncoding encoding = simpleFont.getEncoding();
            // A null encoding skips the MacRoman/WinAnsi test, and it also leads to null
            // differences below, so only the cmap count is checked.
            if (encoding != null) {
                if ((encoding.isMacRomanEncoding() == false) && (encoding.isWinAnsiEncoding() == false)) {
                    ttfErrors.addErrorCode(new PDFA2FontErrorNonSymbolicTrueTypeEncodingNotMacRomanWinAnsi(
                            encoding.getCosObject().getObjNum(), encoding.getCosObject().getObjGen()));
                }
            }
            try {
                // A FontEngineException thrown while reading the cmap jumps to the catch and skips
                // the remaining nonsymbolic checks. A null selector skips every cmap-based test.
                TrueTypeCmapSelector tfontValueRec = FontProcessorUtils.getTrueTypeCmapSelector(fontAfterShalowEmbed);
                if (tfontValueRec != null) {
                    int cmapCount = tfontValueRec.getCmapCount();
                    // A nonsymbolic font needs at least one cmap subtable, so a count of 0 records
                    // an error.
                    if (cmapCount < 1) {
                        ttfErrors.addErrorCode(new PDFA2FontErrorNonSymbolicTTProgramCmapTableHasNoEntry(fontObjNum, fontObjGen));
                    }
                }

                PDFEncodingDifferences differences = encoding != null ? encoding.getDifferences() : null;
                if (differences != null) {
                    // Need to check the differences now
                    boolean allNamesFound = true;
                    // The scan stops at the first difference whose name is null or missing from
                    // the Adobe Glyph List.
                    for (Map.Entry entryObj : differences.entrySet()) {
                        ASName glyphName = (ASName) entryObj.getValue();
                        if (glyphName == null || AdobeGlyphList.hasGlyphName(glyphName) == false) {
                            allNamesFound = false;
                            break;
                        }
                    }

                    if (allNamesFound) {
                        // All names are in the Adobe Glyph List; the cmap must still provide (3,1).
                        if (tfontValueRec != null && (!tfontValueRec.threeOneExists())) // not unicode based cmap, see if (3,1) exists
                            ttfErrors.addErrorCode(new PDFA2FontErrorNonSymbolicTrueTypeEncodingDifferencesNotAllowed(fontObjNum, fontObjGen));
                    } else {
                        ttfErrors.addErrorCode(new PDFA2FontErrorNonSymbolicTrueTypeEncodingDifferencesNotAllowed(fontObjNum, fontObjGen));
                    }
                } // differences check
            }
            catch (FontEngineException fe) {
                // The error is recorded against the font object, not the encoding.
                ttfErrors.addErrorCode(new PDFA2FontErrorFontDataCorrupt(fontObjNum, fontObjGen));
            }
        }
        // Flag bit 3 (0x4): symbolic
        else if ((descriptor.getFlags() & PDFFontDescriptor.kSymbolic) == PDFFontDescriptor.kSymbolic) {
            // If symbolic, Encoding must not be specified.
            PDFSimpleFontEncoding encoding = simpleFont.getEncoding();
            // This branch runs only when the nonsymbolic flag is clear, so a descriptor with both
            // flags set is checked as nonsymbolic. When neither flag is set, no encoding or cmap
            // check runs.
            if (encoding != null) {
                // Any Encoding entry at all is an error for a symbolic font; its contents are not
                // examined.
                ttfErrors.addErrorCode(new PDFA2FontErrorSymbolicTrueTypeEncodingNotAllowed(encoding.getCosObject().getObjNum(), encoding.getCosObject().getObjGen()));
            }
            try {
                TrueTypeCmapSelector tfontValueRec = FontProcessorUtils.getTrueTypeCmapSelector(fontAfterShalowEmbed);
                // If symbolic the "cmap" table must have exactly one entry or a (3,0) entry
                if (tfontValueRec != null) {
                    int cmapCount = tfontValueRec.getCmapCount();
                    // Example: a count of 1 passes; a count of 2 that includes a (3,0) subtable
                    // passes; a count of 2 without (3,0) records the error.
                    if (cmapCount != 1 && (tfontValueRec.threeZeroExists() == false)) {
                        ttfErrors.addErrorCode(new PDFA2FontErrorSymbolicTTProgramCmapTableDoesNotHaveOneEntryAndMS3_0_encoding(fontObjNum, fontObjGen));
                    }
                }
            }
            catch (FontEngineException fe) {
                ttfErrors.addErrorCode(new PDFA2FontErrorFontDataCorrupt(fontObjNum, fontObjGen));
            }
        }

        // This step runs for every font that has a descriptor, even when a corrupt-data error was
        // recorded above, and it adds its findings to the same set that is returned.
        FontProcessorUtils.processToUnicodeRequirement(handler, pageCharCodes, ttfErrors, simpleFont, conformanceLevel);
        return ttfErrors;
    }
}
