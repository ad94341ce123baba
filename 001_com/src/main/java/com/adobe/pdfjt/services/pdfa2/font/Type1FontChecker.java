package com.adobe.pdfjt.services.pdfa2.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.graphics.font.PDFCosFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorFontDataCorrupt;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorFontNotEmbedded;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorIncompleteCharSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMismatchedWidthsInfo;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMissingOrIncompleteWidthsArray;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTextNotMappedToUnicode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeAbsentInFont;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeAbsentInFontDescriptor;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeIncorrectInFont;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeIncorrectInFontDescriptor;

import java.util.HashSet;

/**
 * Package-private checks for simple Type1 fonts, mirroring TrueTypeFontChecker. One method detects
 * problems into a fresh set; the other corrects problems recorded in a FontErrorInfo.
 */
class Type1FontChecker {

    /**
     * Validates Simple Type1 fonts and attempts to handle corrupt fonts by re-embedding their font
     * programs.
     *
     * @param simple Font to be validated.
     * @param fontErrorInfo Object holding the errors for the font to be validated.
     * @param handler The PDFA2ConversionHandler instance used to handle any corrections required in order
     * to process the simple font.
     * @param fontContext The FontContext instance used to hold any contextual information about the
     * document's fonts, required in order to process the simple font.
     *
     * @return PDFA2ErrorSet<PDFA2AbstractFontErrorCode> Returns the error set for the simple Type1 font
     * which will have been updated if any corrections have been made.
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     * @throws FontEngineException
     * @throws PDFInvalidParameterException
     */
    static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> validateSimpleType1Font(PDFFontSimple simple,
                                                                             FontErrorInfo fontErrorInfo,
                                                                             PDFA2ConversionHandler handler,
                                                                             FontContext fontContext,
                                                                             PDFA2ConformanceLevel conformanceLevel)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, FontEngineException,
            PDFInvalidParameterException {

        // A missing FontErrorInfo yields an empty new set, not null. A null return means that the
        // handler aborted.
        if (fontErrorInfo == null) {
            return new PDFA2ErrorSet<>();
        }

        // This is the set owned by fontErrorInfo, and it is changed in place below.
        PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSetForSimpleFont = fontErrorInfo.getErrors();
        if (simple == null) {
            // If simple is null then there is no font so no font validation required
            return errorSetForSimpleFont;
        }
        // A TrueType font passed here also gets the TrueType checks, with no page character codes.
        // Their results are merged into the shared set before the Type1 embedding attempt.
        if (simple.getSubtype() == ASName.k_TrueType) {
            errorSetForSimpleFont.mergeErrorSet(TrueTypeFontChecker.validateTrueTypeFont(simple, handler, null, conformanceLevel));
        }

        // Nothing is cleared unless embedding succeeds.
        boolean success = FontProcessorUtils.embedType1Font(simple, fontErrorInfo);
        if (success == false) {
            // Font could not be embedded, just return the error set for it.
            return errorSetForSimpleFont;
        }

        // Font has been embedded so carry out remaining tasks
        if (success) {
            if (errorSetForSimpleFont.errorCodeSet(PDFA2FontErrorFontNotEmbedded.class)) {
                errorSetForSimpleFont.unSetErrorCode(PDFA2FontErrorFontNotEmbedded.class);
                // The code is unset before the handler is asked. On abort, null is returned with
                // the shared set already changed.
                if (!handler.fontEmbedded(simple)) return null; // aborted
            }

            // Embed the CharSet; if that fails, remove it from the descriptor.
            boolean charsetUpdated = false;
            // Any exception from rebuilding the CharSet counts as a failed rebuild.
            try {
                charsetUpdated = FontProcessorUtils.embedCharSet(simple, fontErrorInfo);
            } catch (Exception e) {
                // ignored; the CharSet is removed below
            }
            if (!charsetUpdated) {
                // A CharSet that could not be rebuilt is dropped entirely, so no partial list
                // stays in the descriptor.
                simple.getFontDescriptor().setCharSet(null);
            }
            // The error is cleared and reported whether the CharSet was rebuilt or removed.
            if (errorSetForSimpleFont.errorCodeSet(PDFA2FontErrorIncompleteCharSet.class)) {
                errorSetForSimpleFont.unSetErrorCode(PDFA2FontErrorIncompleteCharSet.class);
                if (!handler.charSetUpdatedInType1Font(simple)) return null; // aborted
            }
        }

        // ToUnicode work runs here only when that error was recorded, unlike validateType1Font,
        // which always runs it.
        if (errorSetForSimpleFont.errorCodeSet(PDFA2FontErrorTextNotMappedToUnicode.class)) {
            errorSetForSimpleFont.unSetErrorCode(PDFA2FontErrorTextNotMappedToUnicode.class);
            FontProcessorUtils.processToUnicodeRequirement(handler, fontErrorInfo.getCharCodes(), errorSetForSimpleFont, simple, conformanceLevel);
        }
        FontProcessorUtils.embedWidthsArray(simple, fontErrorInfo, fontContext);
        // Unlike the TrueType path, a dictionary without Widths does not by itself trigger the
        // handler notification.
        if (errorSetForSimpleFont.errorCodeSet(PDFA2FontErrorMismatchedWidthsInfo.class) ||
                errorSetForSimpleFont.errorCodeSet(PDFA2FontErrorMissingOrIncompleteWidthsArray.class)) {
            errorSetForSimpleFont.unSetErrorCode(PDFA2FontErrorMismatchedWidthsInfo.class);
            errorSetForSimpleFont.unSetErrorCode(PDFA2FontErrorMissingOrIncompleteWidthsArray.class);
            if (!handler.widthsMetricsUpdated(simple)) return null; // aborted
        }

        return errorSetForSimpleFont;
    }


    /**
     * Adds/Updates any errors codes for a Type1 font which are related to its subset CharSet (if
     * there is one).
     *
     * @param fontAfterShalowEmbed The font which may potentially need to be corrected.
     * @param handler The PDFA2ConversionHandler instance used to handle any corrections required in order
     * to process the Type1 font.
     * @param pageCharCodes The HashSet of character codes used by the page.
     *
     * @return PDFA2ErrorSet<PDFA2AbstractFontErrorCode> Returns the possibly updated error set for
     * the Type1 font.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws FontEngineException
     */
    static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> validateType1Font(PDFFont fontAfterShalowEmbed,
                                                                       PDFA2ConversionHandler handler,
                                                                       HashSet<Integer> pageCharCodes,
                                                                       PDFA2ConformanceLevel conformanceLevel)
            throws PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            FontEngineException {

        // Returns a fresh set, and an empty one for null or non-Type1 fonts. The descriptor Type
        // and CharSet checks apply only to subset fonts.
        int fontObjNum, fontObjGen;
        CosObject objForFontType, objForFontTypeInDescriptor;
        String fontType, fontTypeInDescriptor;

        PDFA2ErrorSet<PDFA2AbstractFontErrorCode> fontErrors = new PDFA2ErrorSet<>();
        if (fontAfterShalowEmbed == null) {
            return fontErrors;
        }

        if (fontAfterShalowEmbed.getSubtype().equals(ASName.k_Type1) == false) {
            return fontErrors;
        }

        fontObjNum = fontAfterShalowEmbed.getCosObject().getObjNum();
        fontObjGen = fontAfterShalowEmbed.getCosObject().getObjGen();

        objForFontType = fontAfterShalowEmbed.getCosDictionary().get(ASName.k_Type);
        fontType = null;
        if (objForFontType instanceof CosName) {
            fontType = ((CosName)objForFontType).nameValue().asString();
        }
        FontProcessor.setFontTypeName(fontAfterShalowEmbed.getCosDictionary(), ASName.k_Font, handler, fontErrors,
                new PDFA2FontErrorTypeIncorrectInFont(fontType, fontObjNum, fontObjGen),
                new PDFA2FontErrorTypeAbsentInFont(fontObjNum, fontObjGen));

        PDFFontSimple simpleFont = (PDFFontSimple)fontAfterShalowEmbed;
        // Non-subset fonts skip the descriptor Type check and the CharSet check, but still reach
        // the ToUnicode step.
        if (PDFFontUtils.isSubsetFont(fontAfterShalowEmbed)) {
            // check for the descriptor
            PDFFontDescriptor descriptor = simpleFont.getFontDescriptor();
            if (descriptor != null) {
                // check for descriptor type
                PDFCosFontDescriptor cosDescriptor = descriptor.getPDFCosDescriptor();
                if (cosDescriptor != null) {
                    objForFontTypeInDescriptor = cosDescriptor.getCosDictionary().get(ASName.k_Type);
                    fontTypeInDescriptor = null;
                    if (objForFontTypeInDescriptor instanceof CosName) {
                        fontTypeInDescriptor = ((CosName) objForFontTypeInDescriptor).nameValue().asString();
                    }
                    FontProcessor.setFontTypeName(cosDescriptor.getCosDictionary(), ASName.k_FontDescriptor, handler, fontErrors,
                            new PDFA2FontErrorTypeIncorrectInFontDescriptor(fontTypeInDescriptor, cosDescriptor.getCosDictionary().getObjNum(), cosDescriptor.getCosDictionary().getObjGen()),
                            new PDFA2FontErrorTypeAbsentInFontDescriptor(cosDescriptor.getCosDictionary().getObjNum(), cosDescriptor.getCosDictionary().getObjGen()));
                }

                // Without a CharSet there is nothing to compare, so no error is raised.
                ASString charSet = descriptor.getCharSet();
                if (charSet != null) {
                    try {
                        // get the font glyphs. This is FontEngine dependent.
                        Font font = simpleFont.getAFEFont();
                        if (font == null) {
                            // These early returns skip both the CharSet correction and the
                            // ToUnicode step below.
                            return fontErrors;
                        }

                        PDFFontDescription pdfFontDescription = font.getPDFFontDescription();
                        if (pdfFontDescription == null) {
                            return fontErrors;
                        }

                        // Find the CharSet elements in the font glyphs
                        String charSetString = charSet.asString();
                        int totalGlyphs = pdfFontDescription.getNumGlyphs();
                        // The CharSet has the form "/a/b", which splits to ["", "a", "b"]. The
                        // leading empty entry matches no real glyph name.
                        String[] charSetNames = charSetString.split("/");
                        // Every glyph in the program except .notdef must appear in the CharSet.
                        // Extra CharSet names that the program lacks are not reported. A program
                        // with zero glyphs never fails.
                        for (int i = 0; i <= totalGlyphs-1; ++i) {
                            String glyphName = pdfFontDescription.getGlyphName(i);
                            if (".notdef".equals(glyphName)) {
                                continue;
                            }

                            boolean foundName = false;
                            for (int j = 0; j < charSetNames.length; j++) {
                                if (charSetNames[j].equals(glyphName)) {
                                    foundName = true;
                                    break;
                                }
                            }

                            if (foundName == false) {
                                // One missing glyph is enough, so one error is added and the scan
                                // stops.
                                fontErrors.addErrorCode(new PDFA2FontErrorIncompleteCharSet(fontObjNum, fontObjGen));
                                break;
                            }
                        }
                    } catch (FontEngineException fe) {
                        // Font engine failures while reading glyphs become a data-corrupt error
                        // instead of propagating.
                        fontErrors.addErrorCode(new PDFA2FontErrorFontDataCorrupt(fontObjNum, fontObjGen));
                    }
                }
            }
        }

        // This correction runs only with a handler. Without one, the incomplete-CharSet error
        // stays in the returned set.
        if (handler != null && fontErrors.errorCodeSet(PDFA2FontErrorIncompleteCharSet.class)) {
            boolean success = false;
            try {
                success = FontProcessorUtils.embedCharSet(simpleFont, null);
            } catch (Exception e) {
                // ignored; the CharSet is removed below
            }
            if (!success) {
                // That error can only have been added inside the descriptor branch above, so a
                // descriptor exists here.
                simpleFont.getFontDescriptor().setCharSet(null);
            }
            // The error is cleared before the handler is asked, so on abort null is returned and
            // this set already lacks it.
            fontErrors.unSetErrorCode(PDFA2FontErrorIncompleteCharSet.class);
            if (!handler.charSetUpdatedInType1Font(fontAfterShalowEmbed)) return null; // aborted
        }

        // Runs for every Type1 font reaching here. The handler may be null on this path.
        FontProcessorUtils.processToUnicodeRequirement(handler, pageCharCodes, fontErrors, simpleFont, conformanceLevel);
        return fontErrors;
    }
}
