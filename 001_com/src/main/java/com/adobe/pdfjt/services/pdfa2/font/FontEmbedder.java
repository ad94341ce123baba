package com.adobe.pdfjt.services.pdfa2.font;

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
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorEmbeddingFailedFontNotInFontSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorEmbeddingFailedPermissionError;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorFontDataCorrupt;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Embeds unembedded fonts for PDF/A-2 conversion. Fonts sharing one font program are embedded once
 * through a canonical instance, and the others reuse its font file.
 */
public class FontEmbedder
{
    /**
     * Embeds the font if possible and returns the resulting errors.
     */
    static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> embedFont(PDFFont pFont, FontErrorInfo errorInfo, PDFA2ConversionHandler conversionHandler, Map<ASName, CosStream> cMapsEmbedded, FontContext fontContext, PDFA2ConformanceLevel conformanceLevel) throws PDFIOException, PDFSecurityException,
            PDFInvalidDocumentException, PDFInvalidParameterException
    {
        // font is not embedded yet - embed it
        PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet = errorInfo.getErrors();
        // Captured before the try so the corrupt-data error in the catch can name the font object.
        int objNum = pFont.getCosObject().getObjNum();
        int objGen = pFont.getCosObject().getObjGen();

        try
        {
            Font afeFont = pFont.getAFEFont();

            if (afeFont == null)
            {
                errorSet.addErrorCode(new PDFA2FontErrorEmbeddingFailedFontNotInFontSet(objNum, objGen));
                return errorSet;
            }
            else if (!afeFont.canEmbedForPrintAndPreview())
            {
                errorSet.addErrorCode(new PDFA2FontErrorEmbeddingFailedPermissionError(objNum, objGen));
                return errorSet;
            }
            // embed the font
            int fontDataType = errorInfo.getFontDataType();

            // The repairable check must come first. A repairable simple font is given fontDataType
            // 0, so testing the type first would cast a simple font to PDFFontType0.
            if (FontProcessor.isFontRepairable(pFont, errorSet))
                errorSet = FontConformanceChecker.checkSimpleFontConformance((PDFFontSimple)pFont, errorInfo, conversionHandler, fontContext.getCharCodesForSimpleFonts((PDFFontSimple)pFont), fontContext, conformanceLevel);
            else if (fontDataType == 0)
            {
                errorSet = FontConformanceChecker.checkType0FontConformance((PDFFontType0)pFont, errorInfo, conversionHandler, cMapsEmbedded, fontContext, conformanceLevel);
            }
            else if (fontDataType == 1)
            {
                errorSet = Type1FontChecker.validateSimpleType1Font((PDFFontSimple)pFont, errorInfo, conversionHandler, fontContext, conformanceLevel);
            }
            else if (fontDataType == 2)
            {
                errorSet = TrueTypeFontChecker.validateSimpleTrueTypeFont((PDFFontSimple)pFont, errorInfo, conversionHandler, fontContext, conformanceLevel);
            }

        }
        catch (FontEngineException fee)
        {
            // Any font-engine failure, from the lookup or from a checker, is reported as corrupt
            // font data.
            errorSet.addErrorCode(new PDFA2FontErrorFontDataCorrupt(objNum, objGen));
        }

        return errorSet;
    }

    /**
     * Process all fonts and attempt to embed fonts that are not already embedded.
     * 
     * @param fontContext the font context holding the unembedded fonts
     * @param conversionHandler the conversion handler, may be null
     * @param handler the validation handler that receives the errors
     * @param conformanceLevel the PDF/A-2 conformance level
     * @return false if processing was stopped, true otherwise
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidDocumentException
     */
    public static boolean processUnembeddedFonts(FontContext fontContext, PDFA2ConversionHandler conversionHandler,
                PDFA2ValidationHandler handler, PDFA2ConformanceLevel conformanceLevel) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
    {
        // Two passes. The first picks a canonical instance for each font and embeds only canonical
        // ones. The second embeds the remaining fonts with the canonical's font file and subset
        // name.
        Map<PDFFont, FontErrorInfo> unembeddedFonts = fontContext.getUnembeddedFonts();
        Map<ASName, CosStream> cMapsEmbedded = fontContext.getCMapsEmbedded();
        if (!unembeddedFonts.isEmpty())
        {
            for (Map.Entry<PDFFont, FontErrorInfo> entry : unembeddedFonts.entrySet())
            {
                PDFFont pFont = entry.getKey();
                if (fontContext.getFontsWithoutTextShowString().contains(pFont))
                    continue;

                FontErrorInfo errorInfo = entry.getValue();
                PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet = errorInfo.getErrors();

                FontData fontData = pFont.getAFEFontData();
                // The errors are final when no conversion handler exists or the font engine did
                // not load the font data, so report them and move on.
                if (errorSet.hasErrors() && (conversionHandler == null || fontData == null))
                {
                    // if there are errors and we can't try to embed the font (because the conversion
                    // handler is null or they font wasn't loaded by the AFE), then
                    // report the errors and continue.
                    if (!reportFontErrors(handler, errorInfo.getName(), pFont, errorSet))
                        return false;
                    continue;
                }

                FontErrorInfo origErrorInfo = errorInfo;
                PDFFont origFont = pFont;
                FontErrorInfo canonicalFontInfo = errorInfo.getPrevious();

                PDFFont canonicalFont = errorInfo.getLastFontInstance();

                if (canonicalFontInfo == null)
                {
                    // Compares by reference and leaves the iterator just after the current key, so
                    // only fonts later in map order can become canonical.
                    Iterator<PDFFont> keyIter = unembeddedFonts.keySet().iterator();

                    // Advance the iterator past the current font
                    while (keyIter.hasNext() && keyIter.next() != pFont)
                    {
                    }
                    //These will be set correctly below. Since canonicalFontInfo might
                    // not be changed we need to set these values here.
                    canonicalFont = pFont;

                    try
                    {
                        PDFFont nextFont;
                        while (keyIter.hasNext())
                        {
                            nextFont = keyIter.next();
                            Font nextAFEFont = nextFont.getAFEFont();
                            // A match needs the same engine Font object and the same PDFFont
                            // class. The loop does not stop at a match, so the last match wins.
                            // Example: A, B and C share data; A and B link to C, and C embeds
                            // itself.
                            if (!fontContext.getFontsWithoutTextShowString().contains(nextFont) && nextAFEFont == pFont.getAFEFont() && nextFont.getClass() == pFont.getClass())
                            {
                                // If the original font is repairable, the next font only becomes
                                // the canonical instance when it is repairable too

                                if (FontProcessor.isFontRepairable(pFont, errorSet))
                                {
                                    FontErrorInfo nextErrorInfo = unembeddedFonts.get(nextFont);
                                    PDFA2ErrorSet<PDFA2AbstractFontErrorCode> nextErrorSet = nextErrorInfo.getErrors();

                                    if (FontProcessor.isFontRepairable(nextFont, nextErrorSet))
                                        canonicalFont = nextFont;
                                }
                                else
                                {
                                    canonicalFont = nextFont;
                                }
                            }
                        }
                    }
                    catch (FontEngineException fe)
                    {
                        // A failure while probing another font is charged to the current font,
                        // which is then skipped.
                        if (!reportFontErrors(handler, errorInfo.getName(), pFont, errorSet))
                            return false;
                        continue;
                    }
                    canonicalFontInfo = origErrorInfo;
                    // A canonical font other than this one has its own info entry, and its code
                    // and glyph data are collected there.
                    if (!PDFCosObject.sameCosObject(canonicalFont, origFont))
                    {
                        canonicalFontInfo = unembeddedFonts.get(canonicalFont);
                    }
                }

                // Now that we have found the canonical instance of font, find the fontData of that font
                int fontDataType;

                // if this is a simple font, see if its a simple TrueType font.
                // If so, then map char names to internal glyphs.
                // If the font is not a simple TrueType font, we will be unable to map char names to code points
                // for the purposes of relinking the font
                if (pFont instanceof PDFFontSimple)
                {
                    // If its a repairable simple font, no need to check for true type
                    if (FontProcessor.isFontRepairable(pFont, errorSet))
                    {
                        // Marks the repairable path; embedFont checks repairability before it
                        // reads this type.
                        fontDataType = 0;
                    }
                    // if the font is a simple TrueType font, we need  to build a map of PostScript names
                    // to cmap codepoints
                    else if (PDFFontUtils.isFontDataTrueType(fontData))
                    {
                        fontDataType = 2;
                        // The canonical instance's sets are passed for this font and then stored
                        // back. When the canonical font is embedded, its info holds what each
                        // earlier linked font added.
                        Set<Integer> allCodePoints = canonicalFontInfo.getCodePoints();
                        Set<String> psNames = canonicalFontInfo.getPostNames();
                        PDFA2AbstractFontErrorCode error = PdfA2FontValidator.checkSimpleFontCodes((PDFFontSimple) pFont, entry.getValue(), allCodePoints, psNames);

                        // If we have an error while mapping names to code points in an unembedded TrueType font,
                        // it will never be repaired, so we can report the error and stop
                        if (error != null)
                        {
                            errorSet.addErrorCode(error);

                            // Clearing the links makes the second pass skip this font, because its
                            // errors have already been reported.
                            entry.getValue().setLastFontInstance(null);
                            entry.getValue().setPrevious(null);
                            if (!reportFontErrors(handler, entry.getValue().getName(), pFont, errorSet))
                                return false;
                            continue;
                        }
                        else
                        {
                            canonicalFontInfo.setCodePoints(allCodePoints);
                            canonicalFontInfo.setPostNames(psNames);
                        }
                    }
                    else
                    {
                        fontDataType = 1;

                        Set<String> glyphNames = canonicalFontInfo.getGlyphNames();

                        PDFA2AbstractFontErrorCode error = PdfA2FontValidator.mapCharNamesToGlyphs((PDFFontSimple) pFont, entry.getValue(), glyphNames);

                        if (error != null)
                        {
                            errorSet.addErrorCode(error);
                            entry.getValue().setLastFontInstance(null);
                            entry.getValue().setPrevious(null);
                            if (!reportFontErrors(handler, entry.getValue().getName(), pFont, errorSet))
                                return false;
                            continue;
                        }
                        canonicalFontInfo.setGlyphNames(glyphNames);
                    }

                }
                else
                {
                    fontDataType = 0;
                    Map<Integer, int[]> cidGidMap = canonicalFontInfo.getCharcodeCidGidMap();
                    if (cidGidMap == null) {
                        cidGidMap = new java.util.HashMap<Integer, int[]>();
                    }

                    PDFA2AbstractFontErrorCode error = PdfA2FontValidator.checkType0CidGidMap((PDFFontType0) pFont, entry.getValue(), cidGidMap);

                    if (error != null)
                    {
                        errorSet.addErrorCode(error);

                        entry.getValue().setLastFontInstance(null);
                        entry.getValue().setPrevious(null);
                        if (!reportFontErrors(handler, entry.getValue().getName(), pFont, errorSet))
                            return false;
                        continue;
                    }
                    canonicalFontInfo.setCharcodeCidGidMap(cidGidMap);
                }

                entry.getValue().setFontDataType(fontDataType);

                // Only the canonical instance embeds now. Since it follows its linked fonts in map
                // order, their codes are already recorded.
                if (PDFCosObject.sameCosObject(pFont, canonicalFont))
                {
                    if (!handler.beginFontScan(errorInfo.getName(), pFont))
                        return false;

                    try
                    {
                        errorSet = FontEmbedder.embedFont(pFont, errorInfo, conversionHandler, cMapsEmbedded, fontContext, conformanceLevel);
                        // A null result stops all processing.
                        if (errorSet == null)
                            return false;
                    }
                    catch (PDFInvalidParameterException e)
                    {
                        // Rewrapped because this method does not declare
                        // PDFInvalidParameterException.
                        throw new PDFInvalidDocumentException(e);
                    }

                    if ((errorSet.hasErrors() && (!handler.fontError(errorSet))))
                        return false;

                    if (!handler.endFontScan())
                        return false;
                }
                else
                {
                    if (!PDFCosObject.sameCosObject(pFont, canonicalFont))
                    {
                        // Records the link so that the second pass embeds this font from the
                        // canonical's data.
                        errorInfo.setLastFontInstance(canonicalFont);
                        errorInfo.setPrevious(canonicalFontInfo);
                    }
                }
            }

            // Process the fonts that share their font data with another (canonical) font instance
            for (Map.Entry<PDFFont, FontErrorInfo> entry : unembeddedFonts.entrySet())
            {
                PDFFont pFont = entry.getKey();
                FontErrorInfo errorInfo = entry.getValue();

                // Skip fonts without another canonical font instance
                if ((errorInfo == null) || (errorInfo.getLastFontInstance() == null) || (errorInfo.getLastFontInstance() == pFont))
                {
                    continue;
                }

                PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet = errorInfo.getErrors();

                {
                    if (!handler.beginFontScan(errorInfo.getName(), pFont))
                        return false;

                    FontErrorInfo canonicalFont = unembeddedFonts.get(errorInfo.getLastFontInstance());
                    // The canonical font is a key of this map, so its info exists. Copying its
                    // font file and subset name lets this font share the embedded program.
                    errorInfo.setFontFile(canonicalFont.getFontFile());
                    errorInfo.setSubsetFontName(canonicalFont.getSubsetFontName());

                    try
                    {
                        errorSet = FontEmbedder.embedFont(pFont, errorInfo, conversionHandler, cMapsEmbedded, fontContext, conformanceLevel);
                    }
                    catch (PDFInvalidParameterException e)
                    {
                        throw new PDFInvalidDocumentException(e);
                    }

                    if ((errorSet.hasErrors() && (!handler.fontError(errorSet))))
                        return false;

                    if (!handler.endFontScan())
                        return false;
                }
            }
        }
        // Reached only when the whole run finishes. Any early false return leaves the entries and
        // their links in place.
        unembeddedFonts.clear();
        return true;
    }

    /**
     * Report the specified error set to the validation handler
     * 
     * @param conversionHandler The validation handler to use in reporting the errors
     * @param fontName The font resource name
     * @param pFont The PDFFont in which errors occurred
     * @param errorSet The PDFA2ErrorSet containing the error to report
     * @return true if the errors were reported correctly, false otherwise
     */
    private static boolean reportFontErrors(PDFA2ValidationHandler conversionHandler, ASName fontName, PDFFont pFont, PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorSet)
    {
        // Stops at the first false from the handler, and endFontScan is not called after that.
        if (!conversionHandler.beginFontScan(fontName, pFont))
            return false;

        if (!conversionHandler.fontError(errorSet))
            return false;

        if (!conversionHandler.endFontScan())
            return false;
        return true;
    }
}
