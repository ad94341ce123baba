/*
 * Embeds font programs for fonts that a PDF/A check found unembedded, and reports the fonts it
 * cannot fix to the validation handler. processUnembeddedFonts walks the context's unembedded-font
 * map twice. The first pass groups fonts that share one font-engine font and class, gathers each
 * group's used characters into one representative state and embeds that representative. The second
 * pass embeds every other group member using the representative's font file and subset name.
 * embedFont picks the repair routine from the data type set in the first pass, and any handler
 * call that returns false stops processing.
 */
package com.adobe.pdfjt.services.pdfa.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAFontErrorCode;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FontEmbedder {
    /**
     * Returns the error set handed back by the chosen repair routine, which may be a different
     * object from the state's own set, so callers must use the return value. A missing engine font
     * or missing embedding permission each ends the method with a single error code and no repair.
     */
    private static PDFAErrorSetFont embedFont(PDFFont font, UnembeddedFontState unembddedFontState, PDFAConversionHandler conversionHandler, Map<ASName, CosStream> embeddedCMaps, FontContext context) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException {
        PDFAErrorSetFont errorSet = unembddedFontState.getErrorSet();
        try {
            Font afeFont = font.getAFEFont();
            if (afeFont == null) {
                errorSet.addErrorCode(PDFAFontErrorCode.fontEmbeddingFailedFontNotInFontSet);
                return errorSet;
            }

            if (!afeFont.canEmbedForPrintAndPreview()) {
                errorSet.addErrorCode(PDFAFontErrorCode.fontEmbeddingFailedPermissionError);
                return errorSet;
            }

            int dataType = unembddedFontState.getFontDataType();
            // Repairability is tested before the data type, so a repairable simple font, which the
            // caller marks as type 0, goes to the simple-to-Type0 fix. A dataType of 0 below
            // therefore means a real Type0 font.
            if (FontProcessor.isFontRepairable(font, errorSet)) {
                errorSet = Type0FontProcessor.fixSimpleFontAsType0((PDFFontSimple) font, unembddedFontState, conversionHandler, context.getCharCodesForSimpleFonts((PDFFontSimple) font), context);
            } else {
                // Data types are those set by processUnembeddedFonts: 0 for Type0, 1 for Type1/CFF
                // and 2 for TrueType. Any other value falls through and returns the state's error
                // set unchanged.
                if (dataType == 0) {
                    errorSet = Type0FontProcessor.fixType0Font((PDFFontType0) font, unembddedFontState,
                            conversionHandler, embeddedCMaps, context);
                } else if (dataType == 1) {
                    errorSet = FontValidator.type1ValidationState((PDFFontSimple) font, unembddedFontState,
                            conversionHandler, context);
                } else if (dataType == 2) {
                    errorSet = TrueTypeFontChecks.fixTrueTypeFont((PDFFontSimple) font, unembddedFontState,
                            conversionHandler, context);
                }
            }
        } catch (FontEngineException fontExcp) {
            errorSet.addErrorCode(PDFAFontErrorCode.fontDataCorrupt);
        }

        return errorSet;
    }

    /**
     * Returns false as soon as the validation handler declines a begin, error or end call, and in
     * that case the map is not cleared. After both passes finish it clears the map and returns
     * true, so a repeat call finds nothing to do.
     */
    public static boolean processUnembeddedFonts(FontContext context, PDFAConversionHandler conversionHandler, PDFAValidationHandler validationHandler) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        Map<PDFFont, UnembeddedFontState> unEmbFonts = context.getUnembeddedFonts();
        Map<ASName, CosStream> embeddedCMaps = context.getCMapsEmbedded();

        if (!unEmbFonts.isEmpty()) {
            for (Map.Entry<PDFFont, UnembeddedFontState> mapEntry : unEmbFonts.entrySet()) {
                PDFFont currFont = mapEntry.getKey();
                // Fonts in the context's text-show skip set are passed over here and are also
                // excluded from the grouping scan below.
                if (context.getFontsWithoutTextShowString().contains(currFont)) {
                    continue;
                }

                UnembeddedFontState unEmbFontState = mapEntry.getValue();
                PDFAErrorSetFont errorSet = unEmbFontState.getErrorSet();
                FontData fontData = currFont.getAFEFontData();
                // A font that already carries errors is only reported, not repaired, when there is
                // no conversion handler or no font data to embed.
                if (errorSet.hasErrors() && (conversionHandler == null || (fontData == null))) {
                    if (!reportFontErrors(validationHandler, unEmbFontState.getName(), currFont, errorSet)) {
                        return false;
                    }
                    continue;
                }

                // A state that already links to a representative keeps that link. Otherwise the
                // forward scan below picks one.
                UnembeddedFontState firstDistinctFontState = unEmbFontState.getPrevious();
                PDFFont firstDistinctFont = unEmbFontState.getLastFontInstance();

                if (firstDistinctFontState == null) {
                    // Advances the iterator past the current font so that only fonts after it are
                    // compared. Because the map keeps insertion order, "after" means added later.
                    Iterator iterator = unEmbFonts.keySet().iterator();
                    while (iterator.hasNext() && iterator.next() != currFont) {
                    }
                    firstDistinctFont = currFont;

                    try {
                        // Each later font that uses the same engine font object, has the same
                        // class and has the same repairability replaces the candidate, so the
                        // representative ends up being the last matching font. Example: if A, B
                        // and C all match, processing A or B picks C, while processing C finds
                        // nothing after it and picks itself.
                        while (iterator.hasNext()) {
                            PDFFont nextFont = (PDFFont) iterator.next();
                            if (!context.getFontsWithoutTextShowString().contains(nextFont) &&
                                    (nextFont.getAFEFont() == currFont.getAFEFont()) &&
                                    (nextFont.getClass() == currFont.getClass())) {
                                boolean isCurntFontToBeRepaired = FontProcessor.isFontRepairable(currFont, errorSet);
                                boolean isNextFontToBeRepaired = FontProcessor.isFontRepairable(nextFont, unEmbFonts.get(nextFont).getErrorSet());
                                if (((isCurntFontToBeRepaired) && (isNextFontToBeRepaired)) || ((!(isCurntFontToBeRepaired)) && (!(isNextFontToBeRepaired)))) {
                                    firstDistinctFont = nextFont;
                                }
                            }
                        }
                    } catch (FontEngineException fontExcp) {
                        if (!reportFontErrors(validationHandler, unEmbFontState.getName(), currFont, errorSet)) {
                            return false;
                        } else {
                            continue;
                        }
                    }

                    firstDistinctFontState = unEmbFontState;

                    // The representative's state is where every group member's characters are
                    // accumulated.
                    if (!PDFCosObject.sameCosObject(firstDistinctFont, currFont)) {
                        firstDistinctFontState = unEmbFonts.get(firstDistinctFont);
                    }
                }

                int dataType = 0;
                // Simple fonts are classified first by repairability and then by whether the font
                // data is TrueType. Each branch merges the current font's used characters into the
                // sets held by the representative's state.
                if (currFont instanceof PDFFontSimple) {
                    boolean isRepairable = FontProcessor.isFontRepairable(currFont, errorSet);
                    if (isRepairable) {
                        //repairable
                        dataType = 0;
                    } else if (PDFFontUtils.isFontDataTrueType(fontData)) {
                        // truetype
                        dataType = 2;
                        // Code points and post names from all group members add up in these shared
                        // sets, so the representative's embedding covers every member.
                        Set<Integer> codePointSet = firstDistinctFontState.getCodePoints();
                        Set<String> postNameSet = firstDistinctFontState.getPostNames();

                        PDFAErrorCode errorCode = FontCharSetChecks.mapCharCodesToCodePoints((PDFFontSimple) currFont, unEmbFontState, codePointSet, postNameSet);
                        // On a failure the links are cleared so the second pass does not embed
                        // this font with the shared file, and the font is reported instead. The
                        // same handling follows in the other two branches.
                        if (errorCode != null) {
                            errorSet.addErrorCode(errorCode);
                            unEmbFontState.setLastFontInstance(null);
                            unEmbFontState.setPrevious(null);
                            if (!reportFontErrors(validationHandler, unEmbFontState.getName(),
                                    currFont, errorSet)) {
                                return false;
                            }
                            continue;
                        } else {
                            firstDistinctFontState.setCodePoints(codePointSet);
                            firstDistinctFontState.setPostNames(postNameSet);
                        }
                    } else {
                        // type1/cff
                        dataType = 1;
                        Set<String> glyphNameSet = firstDistinctFontState.getGlyphNames();
                        PDFAErrorCode errorCode = FontCharSetChecks.collectGlyphNames((PDFFontSimple) currFont, unEmbFontState, glyphNameSet);
                        if (errorCode != null) {
                            errorSet.addErrorCode(errorCode);
                            unEmbFontState.setLastFontInstance(null);
                            unEmbFontState.setPrevious(null);
                            if (!reportFontErrors(validationHandler, unEmbFontState.getName(),
                                    currFont, errorSet)) {
                                return false;
                            }
                            continue;
                        } else {
                            firstDistinctFontState.setGlyphNames(glyphNameSet);
                        }
                    }
                } else {
                    dataType = 0;
                    // For Type0 fonts, the shared map from char code to CID/GID pair is created on
                    // first use and checked for consistency across the group.
                    Map<Integer, int[]> cidGidMap = firstDistinctFontState.getCharcodeCidGidMap();
                    if (cidGidMap == null) {
                        cidGidMap = new java.util.HashMap<Integer, int[]>();
                    }
                    PDFAErrorCode errorCode = FontCharSetChecks.checkCidConsistency((PDFFontType0) currFont, unEmbFontState, cidGidMap);
                    if (errorCode != null) {
                        errorSet.addErrorCode(errorCode);
                        unEmbFontState.setLastFontInstance(null);
                        unEmbFontState.setPrevious(null);
                        if (!reportFontErrors(validationHandler, unEmbFontState.getName(),
                                currFont, errorSet)) {
                            return false;
                        }
                        continue;
                    } else {
                        firstDistinctFontState.setCharcodeCidGidMap(cidGidMap);
                    }
                }
                // Records which repair path embedFont takes for this font.
                unEmbFontState.setFontDataType(dataType);

                // Only the representative is embedded in this pass. Since it is the last matching
                // font in map order, every other member has already added its characters to the
                // representative's state by the time it is reached.
                if (PDFCosObject.sameCosObject(currFont, firstDistinctFont)) {
                    if (!validationHandler.beginFontScan(unEmbFontState.getName(), currFont)) {
                        return false;
                    }

                    try {
                        errorSet = embedFont(currFont, unEmbFontState, conversionHandler, embeddedCMaps, context);
                    } catch (PDFInvalidParameterException pdfParamExcp) {
                        throw new PDFInvalidDocumentException(pdfParamExcp);
                    }

                    if (errorSet.hasErrors()) {
                        if (!validationHandler.fontError(errorSet)) {
                            return false;
                        }
                    }

                    if (!validationHandler.endFontScan()) {
                        return false;
                    }
                } else {
                    // Non-representatives store the link and shared state that the second pass
                    // reads.
                    if (!PDFCosObject.sameCosObject(currFont, firstDistinctFont)) {
                        unEmbFontState.setLastFontInstance(firstDistinctFont);
                        unEmbFontState.setPrevious(firstDistinctFontState);
                    }
                }
            }

            // The second pass runs only after every representative has been embedded, so their
            // font file and subset name are ready to copy.
            for (Map.Entry<PDFFont, UnembeddedFontState> mapEntry : unEmbFonts.entrySet()) {
                PDFFont currFont = mapEntry.getKey();
                UnembeddedFontState unEmbFontState = mapEntry.getValue();
                // Representatives have no link or link to themselves and were handled already.
                // Fonts whose links were cleared after an error are also skipped here.
                if ((unEmbFontState != null) && (unEmbFontState.getLastFontInstance() != null)
                        && (unEmbFontState.getLastFontInstance() != currFont)) {
                    PDFAErrorSetFont fontErrorSet = unEmbFontState.getErrorSet();

                    if (!validationHandler.beginFontScan(unEmbFontState.getName(), currFont)) {
                        return false;
                    }

                    //set common font file
                    UnembeddedFontState firstFontState = unEmbFonts.get(unEmbFontState.getLastFontInstance());

                    // The member reuses the representative's embedded font file and subset name
                    // rather than embedding its own.
                    unEmbFontState.setFontFile(firstFontState.getFontFile());
                    unEmbFontState.setSubsetFontName(firstFontState.getSubsetFontName());

                    try {
                        fontErrorSet = embedFont(currFont, unEmbFontState, conversionHandler, embeddedCMaps, context);
                    } catch (PDFInvalidParameterException pdfParamExcp) {
                        throw new PDFInvalidDocumentException(pdfParamExcp);
                    }

                    if (fontErrorSet.hasErrors()) {
                        if (!validationHandler.fontError(fontErrorSet)) {
                            return false;
                        }
                    }

                    if (!validationHandler.endFontScan()) {
                        return false;
                    }
                }
            }
        }

        // The map is cleared only when both passes complete.
        unEmbFonts.clear();

        return true;
    }

    /**
     * Returns false if any of the three handler calls asks to stop. The calls always run in begin,
     * error, end order, and a stop skips the calls that follow.
     */
    private static boolean reportFontErrors(PDFAValidationHandler validationHandler,
            ASName fontDictName, PDFFont pdfFont,
            PDFAErrorSetFont errorSet) {
        if (!validationHandler.beginFontScan(fontDictName, pdfFont)) {
            return false;
        }

        //report the errors in validity check (what is reported here is what could not be fixed)
        if (!validationHandler.fontError(errorSet)) {
            return false;
        }

        if (!validationHandler.endFontScan()) {
            return false;
        }

        return true;
    }
}
