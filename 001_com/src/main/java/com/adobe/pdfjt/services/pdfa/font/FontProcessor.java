/*
 * Validates the fonts of one font resource map against PDF/A font rules and, when a conversion
 * handler is given, repairs font dictionaries or queues fonts for embedding. process walks the
 * font names. It sends names with no resolved font to processBadFont and the rest to processFont.
 * processFont collects the character codes used in the content streams, runs the per-font-kind
 * checks into one PDFAErrorSetFont, and uses shouldConvertFont to choose between reporting the
 * errors and recording the font in the unembedded-fonts map. Caches and results shared between
 * calls live in the font context of the DocumentProcessor. Each scanned font starts with
 * beginFontScan and, unless a check aborts, ends with endFontScan; a false from a handler call
 * stops the whole run.
 */
package com.adobe.pdfjt.services.pdfa.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.FontLoadingException;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.pdfjt.core.cos.CosCloneMgr;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFactory;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFile;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSet;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAFontErrorCode;
import com.adobe.pdfjt.services.pdfa.processor.DocumentProcessor;
import com.adobe.pdfjt.services.pdfa.processor.MetadataProcessor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state of its own: every method is static, and all caches shared between fonts live in
 * the font context reached through DocumentProcessor.getFontContext().
 */
public class FontProcessor
{
    /**
     * Thin wrapper over PDFAErrorSet so the font checks read alike; it unsets only the given flag
     * and leaves the other codes in the set.
     */
    static void clearErrorCode(final PDFAErrorSet e, final PDFAErrorCode errorCode)
    {
        e.unSetErrorFlag(errorCode);
    }

    static boolean isErrorCodeSet(final PDFAErrorSet e, final PDFAErrorCode errorCode)
    {
        return e.errorCodeSet(errorCode);
    }

    /** Same as isErrorCodeSet; name used by the Type 0 and TrueType checks. */
    static boolean hasErrorCode(final PDFAErrorSet e, final PDFAErrorCode errorCode)
    {
        return isErrorCodeSet(e, errorCode);
    }

    /** Same as clearErrorCode; name used by the Type 0 and TrueType checks. */
    static void removeErrorCode(final PDFAErrorSet e, final PDFAErrorCode errorCode)
    {
        clearErrorCode(e, errorCode);
    }

    /** Same as validateFontType; name used by the Type 0 checks. */
    static void checkTypeEntry(final CosDictionary     dict,
                               final ASName            expectedType,
                               final PDFAConversionHandler conversionHandler,
                               final PDFAErrorSetFont    errorSet,
                               final PDFAErrorCode      typeMismatch,
                               final PDFAErrorCode      typeMissing)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        validateFontType(dict, expectedType, conversionHandler, errorSet, typeMismatch, typeMissing);
    }

    /**
     * Decides whether a font is handed to conversion instead of having its errors reported. The
     * tests run in order and the first match wins. A Type 3 font, a missing handler or options, or
     * disabled font embedding give false. Any of the five listed error codes then gives true;
     * otherwise isFontRepairable decides. Example: a TrueType font with only fontNotEmbedded set,
     * a handler present and embedding enabled returns true at the first error test without
     * reaching isFontRepairable.
     */
    private static boolean shouldConvertFont(final PDFFont     font,
                                             final PDFAErrorSetFont errorSet,
                                             final PDFAConversionHandler conversionHandler,
                                             final PDFAConversionOptions conversionOptions)
            throws PDFIOException,
                   PDFSecurityException,
                   PDFInvalidDocumentException
    {
        /*
           type 3 fonts are never converted.
         */
        if(font instanceof PDFFontType3)
            return false;

        /*
           if no conversion is being performed,
           then conversion is not possible.
         */
        if(conversionHandler == null  || 
           conversionOptions == null     )
            return false;

        /*
            Check if embedding is enabled.
          */
        if(!conversionOptions.getShouldEmbedFonts())
            return false;

        /*
            Fonts that are not embedded are converted.
          */
        final boolean f1 = isErrorCodeSet(errorSet,
                                          PDFAFontErrorCode.fontNotEmbedded);
        if(f1 == true)
            return true;

        /*
           embedded OpenType fonts are converted.
         */
        final boolean f2 = isErrorCodeSet(errorSet,
                               PDFAFontErrorCode.openTypeFontEmbeddingNotAllowed);
        if(f2 == true)
            return true;

        /*
           a bad cmap table of a symbolic TrueType program
           requires conversion.
         */
        final boolean noCmapTable =
            isErrorCodeSet(errorSet,
                           PDFAFontErrorCode.symbolicTTProgramCmapTableDoesNotHaveOneEntry);
        if(noCmapTable == true)
            return true;

        /*
           an invalid or missing CID to GID map requires conversion.
         */
        final boolean badCIDToGID =
            isErrorCodeSet(errorSet,
                           PDFAFontErrorCode.type2CIDFontInvalidCIDToGIDMap);
        if(badCIDToGID == true)
            return true;

        final boolean noCIDToGID =
            isErrorCodeSet(errorSet,
                           PDFAFontErrorCode.type2CIDFontMissingCIDToGIDMap);
        if(noCIDToGID == true)
            return true;

        /*
           otherwise only fonts that can be repaired are converted.
         */
        final boolean fixableFont = isFontRepairable(font, errorSet);
        if(fixableFont == true)
            return true;

        return false;
    }

    /*
      Embedded TrueType simple fonts whose only errors are symbolic
      encoding or glyph mapping errors, and non-embedded Type 1 simple
      fonts with a differences array and TrueType font data, can be
      repaired by embedding.
    */
    static boolean isFontRepairable(final PDFFont        font,
                                    final PDFAErrorSetFont errorSet)
        throws PDFIOException,
               PDFSecurityException,
               PDFInvalidDocumentException
    {
        // Stays false unless one of the two subtype branches below proves the font repairable;
        // both cannot run for the same font, since a font has one subtype.
        boolean embedFont = false;

        final boolean simpleFont = font instanceof PDFFontSimple;

        if(simpleFont == true)
        {
            final ASName subtype  = font.getSubtype();
            final boolean trueType = subtype == ASName.k_TrueType;
            if(trueType == true)
            {
                final boolean embeddedFont =
                    PDFFontUtils.isFontEmbedded(font);
                if(embeddedFont == true)
                {
                // Counts every code in the set, so any unrelated error makes the font
                // unrepairable. Example: {symbolicTrueTypeEncodingNotAllowed} gives 1 and true.
                // {symbolicTrueTypeEncodingNotAllowed, objectXMPMetadataInvalid} gives 2, but the
                // glyph mapping flag is unset, so the AND below yields false.
                final int numberErrors = errorSet.getErrorCodes().size();
            if(numberErrors == 1)
            {
                /*
                   A single symbolic encoding or glyph mapping
                   error is fixable.
                 */
                final boolean symbolicMaskedError =
                    isErrorCodeSet(errorSet, PDFAFontErrorCode.
                                    symbolicTrueTypeEncodingNotAllowed);
                final boolean symbolicCMAPError =
                    isErrorCodeSet(errorSet, PDFAFontErrorCode.
                                    trueTypeEmbeddedFontCouldNotMapGlyph);
                embedFont = symbolicMaskedError || symbolicCMAPError;
            }
            else if (numberErrors == 2)
            {
                /*
                   A symbolic encoding error together with a
                   glyph mapping error is fixable.
                 */
                        final boolean symbolicMaskedError =
                            isErrorCodeSet(errorSet, PDFAFontErrorCode.
                            symbolicTrueTypeEncodingNotAllowed);
                final boolean symbolicCMAPError =
                    isErrorCodeSet(errorSet, PDFAFontErrorCode.
                            trueTypeEmbeddedFontCouldNotMapGlyph);
                        embedFont = symbolicMaskedError && 
                                    symbolicCMAPError;
                    }
                }
            }
        }
        /*
           non-embedded Type 1 simple fonts
         */
        if (simpleFont == true)
        {
            final ASName subtype  = font.getSubtype();
            final boolean type1 = subtype == ASName.k_Type1;
            if(type1 == true)
            {
                final boolean embeddedFont =
                    PDFFontUtils.isFontEmbedded(font);
                if(embeddedFont == false)
                {
                    /*
                        Font is not embedded but contains a 
                        differences array
                     */
                    final PDFSimpleFontEncoding encoding = 
                        ((PDFFontSimple)font).getEncoding();
                    // A font with no encoding object, or with an encoding that has no differences
                    // array, stays unrepairable.
                    if(encoding != null)
                    {
                        final Object differences =
                            encoding.getDifferences();
                        if (differences != null)
                        {
                            try
                            {
                                final Font afeFont =
                                    font.getAFEFont();
                                if (afeFont != null)
                                {
                                    // The decision rests on the font data supplied by the font
                                    // engine being TrueType data while the dictionary names a Type
                                    // 1 font; a null engine font leaves embedFont false.
                                    embedFont = PDFFontUtils.
                                        isFontDataTrueType(((FontImpl) afeFont)
                                            .getFontData());
                                }
                            }
                            catch (final FontLoadingException err)
                            {
                                // font data can not be read; not repairable
                            }
                            catch (final InvalidFontException err)
                            {
                                // font data can not be read; not repairable
                            }
                            catch (final UnsupportedFontException err)
                            {
                                // font data can not be read; not repairable
                            }
                        }
                    }
                }
            }
        }

        return embedFont;
    }

    /**
     * Checks or sets the /Type entry of a font-related dictionary. With a conversion handler the
     * entry is overwritten with expectedFontType and no error is recorded. Without one, a name
     * that differs adds typeMismatch, and an absent or non-name value adds typeMissing. Example:
     * when /Font is expected, a /Type /Font entry adds nothing, while a /Type given as a string
     * adds typeMissing.
     */
    static void validateFontType(final CosDictionary     dict,
                                 final ASName            expectedFontType,
                                 final PDFAConversionHandler conversionHandler,
                                 final PDFAErrorSetFont    errorSet,
                                 final PDFAErrorCode      typeMismatch,
                                 final PDFAErrorCode      typeMissing)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (conversionHandler != null)
        {
            dict.put(ASName.k_Type, expectedFontType);
        }
        else
        {
            final CosObject type = dict.get(ASName.k_Type);
            if (type instanceof CosName)
            {

                final ASName fontType = ((CosName) type).nameValue();
                if (fontType != expectedFontType)
                {
                    errorSet.addErrorCode(typeMismatch);
                }
            }
            else
            {
                errorSet.addErrorCode(typeMissing);
            }
        }
    }

    /**
     * Handles a font name that has no resolved PDFFont. It rebuilds the font from the raw resource
     * dictionary only to classify the failure. A missing dictionary or a COS parse error gives
     * pdfGeneralFailure, and an invalid-document exception from the factory gives
     * malformedFontDictionary. Every path that reaches fontError has added at least one code.
     */
    static boolean processBadFont(final ASName                    fontName,
                                  final PDFFontMap                     fontMap,
                                  final List                     contentStreams,
                                  final PDFAValidationHandler   validationHandler)
        throws PDFIOException,
               PDFSecurityException
    {
        // A name with no content streams is skipped with success and no scan events, so a broken
        // font that is never used is not reported here.
        if ((contentStreams == null) || (contentStreams.isEmpty()))
        {
            return true;
        }

        // There is no font object, so the handler gets null; a false answer cancels the whole
        // process run.
        if (!validationHandler.beginFontScan(fontName, null))
        {
            return false;
        }

        final PDFAErrorSetFont errorSet = new PDFAErrorSetFont();

        final CosDictionary resourceDict = fontMap.getCosDictionary();
        if (resourceDict == null)
        {
            errorSet.addErrorCode(PDFAFontErrorCode.pdfGeneralFailure);
        }
        else
        {
            try
            {
                final CosDictionary fontDict =
                    resourceDict.getCosDictionary(fontName);
                if (fontDict == null)
                {
                    errorSet.addErrorCode(PDFAFontErrorCode.pdfGeneralFailure);
                }
                else
                {
                    try
                    {
                        /*
                         * A malformed font dictionary is expected to throw here.
                         */
                        PDFFontFactory.getInstance(fontDict);
                        // Reached only when the factory does build a font; this unchecked
                        // exception is not caught here and leaves through process.
                        throw new java.lang.RuntimeException(
                                "FontProcessor.processBadFont() " + 
                                "should not have reached here.");
                    }
                    catch (final PDFInvalidDocumentException err)
                    {
                        errorSet.addErrorCode
                        (PDFAFontErrorCode.malformedFontDictionary);
                    }
                }
            }
            catch (final PDFCosParseException err)
            {
                errorSet.addErrorCode(PDFAFontErrorCode.pdfGeneralFailure);
            }
        }

        if (!validationHandler.fontError(errorSet))
        {
            return false;
        }

        // The result of endFontScan becomes the result, so the handler can still stop the run
        // after the error is reported.
        return validationHandler.endFontScan();
    }

    /**
     * Runs every PDF/A check for one resolved font, then either reports the merged errors or
     * queues the font for conversion. The first time a font's COS object is seen, all checks run
     * and the result is cached in the font-dictionary error map. Later uses of the same object
     * reuse that set and only recheck the glyphs of an embedded font. A null result from any
     * delegated check ends the run with false before endFontScan is called.
     */
    private static boolean processFont(
            final ASName                    fontName,
            final PDFFont                          font,
            final List                          contentStreams,
            final DocumentProcessor          documentProcessor,
            final PDFAConformanceLevel            conformanceLevel,
            final PDFAConversionOptions        conversionOptions,
            final PDFAConversionHandler        conversionHandler,
            final PDFAValidationOptions      validationOptions,
            final PDFAValidationHandler      validationHandler
            )
        throws PDFIOException,
               PDFSecurityException,
               PDFInvalidParameterException
    {
        // This is read before the empty-stream test, so documentProcessor and its font context
        // must be non-null even for fonts that are never used.
        final PDFFontMap     drFontMap  = documentProcessor.getFontContext().getDrFonts();

        // A font not used by any content stream is skipped without scan events.
        if ((contentStreams == null) || (contentStreams.isEmpty()))
        {
            return true;
        }

        if (!validationHandler.beginFontScan(fontName, font))
        {
            return false;
        }

        // Not final. It is replaced by the cached set, by a merged set or by the set checkWidths
        // returns, and the catch blocks add their code to whichever set is current when the
        // exception occurs.
        PDFAErrorSetFont errorSet = new PDFAErrorSetFont();

        boolean shouldConvertFont = false;
        try
        {
            // A null font takes the same catch as an unparsable dictionary and ends as
            // pdfGeneralFailure with no conversion.
            if (font == null)
            {
                throw new PDFInvalidDocumentException(
                        "could not parse the font dictionary");
            }

            /*
             * Fonts whose dictionary has already been processed have an
             * entry in the font dictionary error map; for those the full
             * set of checks below is not repeated.
             */
            final Map fontDictErrors  = documentProcessor.getFontContext().getFontDictErrors();
            final Map unembeddedFonts = documentProcessor.getFontContext().getUnembeddedFonts();

            /*
               collect the set of charcodes used by this font.
             */
            final HashSet charCodeSet = 
                FontCharSetChecks.collectCharCodes(font,
                                                   contentStreams);
            final boolean simpleFont = font instanceof PDFFontSimple;
            if(simpleFont == true)
            {
                // Char codes of simple fonts are recorded in the shared font context on every
                // call, whether or not the cached branch is taken.
                documentProcessor.getFontContext().addCharcodesForsimpleFont((PDFFontSimple)font,
                                                      charCodeSet);
            }

            // Keys are COS objects, so resource names pointing at one font dictionary share a
            // cached error set. Type 3 fonts are never taken from the cache and run the full
            // checks each time.
            if (fontDictErrors.containsKey(font.getCosObject()) &&
                    !(font instanceof PDFFontType3))
            {
                errorSet = (PDFAErrorSetFont)fontDictErrors.get(font.getCosObject());
                /*
                   check the font glyphs of an embedded font again.
                 */
                if(PDFFontUtils.isFontEmbedded(font) == true)
                {
                    // checkFontGlyphs may return null; the cached set is then used unchanged.
                    final PDFAErrorSetFont completeErrorSet =
                        FontCharSetChecks.checkFontGlyphs(font, 
                                                          charCodeSet,
                                                          conversionHandler,
                                                          documentProcessor.getFontContext());
                    if(completeErrorSet != null)
                    {
                        /*
                         * restore the errors that were detected for the font.
                         */
                        completeErrorSet.mergeErrorSet(errorSet);
                        // The merged set is used for this call only; the map entry keeps the
                        // cached set.
                        errorSet = completeErrorSet;
                    }

                }

                shouldConvertFont = shouldConvertFont(
                                      font,
                                      errorSet,
                                      conversionHandler,
                                      conversionOptions);
            }
            else
            {
                // Only during conversion: if the same font object is also held by the map from
                // getDrFonts, that map's entry under fontName is replaced. The replacement is a
                // font built on cloneMgr.clone of this font's COS object, created before the
                // checks below may modify this font's dictionaries.
                if (conversionHandler != null)
                {
                    if ((drFontMap != null) &&
                         drFontMap.containsValue(font))
                    {
                        final CosCloneMgr cloneMgr = new CosCloneMgr(
                            font.getPDFDocument().getCosDocument());

                        PDFFont clonedFont   = null;
                        if (font instanceof PDFFontSimple)
                        {
                            final ASName subtype = font.getSubtype();
                            final CosObject cos = font.getCosObject();
                            clonedFont = PDFFontSimple.getInstance(cloneMgr
                                    .clone(cos), subtype);
                        }
                        else if (font instanceof PDFFontType0)
                        {
                            final CosObject cos = font.getCosObject();
                            clonedFont = PDFFontType0
                                    .getInstance(cloneMgr.clone(cos));
                        }
                        else
                        {
                            // Other font kinds are not cloned here; the exception is caught below
                            // and reported as pdfGeneralFailure.
                            throw new PDFInvalidDocumentException(
                                    "unknown font type");
                        }

                        drFontMap.set(fontName, clonedFont);
                    }
                }

                /*
                 * Checks that apply to every type of font:
                 * 1) the font file metadata must be valid
                 * 2) the font must be embedded
                 * 3) an embedded OpenType font is not allowed
                 */
                if (!checkFontMetadata(font, conversionHandler))
                {
                    errorSet.addErrorCode(
                        PDFAFontErrorCode.objectXMPMetadataInvalid);
                }

                // Embedded fonts get their glyphs checked. Unembedded ones only get
                // fontNotEmbedded, which later makes shouldConvertFont return true when conversion
                // is enabled.
                if (!PDFFontUtils.isFontEmbedded(font))
                {
                    errorSet.addErrorCode(PDFAFontErrorCode.fontNotEmbedded);
                }
                else
                {
                    /*
                       check the glyphs of the embedded font.
                     */
                    errorSet.
                        mergeErrorSet(
                         FontCharSetChecks.checkFontGlyphs(
                         font, 
                         charCodeSet,
                         conversionHandler,
                         documentProcessor.getFontContext()));
                }

                if (PDFFontUtils.isOpenTypeFontEmbedded(font))
                {
                    errorSet.addErrorCode(
                        PDFAFontErrorCode.openTypeFontEmbeddingNotAllowed);

                    if (font instanceof PDFFontType0)
                    {
                        final PDFFontType0 type0Font = (PDFFontType0) font;
                        final PDFCIDFont descendantFont = 
                            type0Font.getDescendantFont();

                        /*
                         * For a CIDFontType2 descendant, the FontFile3 stream
                         * is moved to FontFile2.
                         */
                        if (descendantFont.getSubType() ==
                                ASName.k_CIDFontType2)
                        {
                            final PDFFontDescriptor fontDescriptor =
                                descendantFont.getFontDescriptor();

                               // Read before the entry is removed, so the same stream object can
                               // be attached again under FontFile2.
                               final PDFFontFile fontFile3 = fontDescriptor.getFontFile3();
                            // Only with a COS descriptor is FontFile3 moved and the OpenType error
                            // cleared. This step does not look at conversionHandler. Without a COS
                            // descriptor the error stays, and shouldConvertFont then treats it as
                            // a reason to convert.
                            if (fontDescriptor.getPDFCosDescriptor() != null)
                            {
                                fontDescriptor.getPDFCosDescriptor()
                                    .getCosDictionary().remove(ASName.k_FontFile3);
                                fontDescriptor.setFontFile2(fontFile3);
                                clearErrorCode(errorSet,PDFAFontErrorCode.
                                               openTypeFontEmbeddingNotAllowed);
                            }
                        }
                    }
                }

                /*
                 * check for Type0 font dictionary errors
                 */
                final PDFAErrorSetFont type0ErrorSet =
                    Type0FontProcessor.processType0Font(
                                       font, 
                                       conversionHandler,
                                       documentProcessor.getFontContext().getCMapsEmbedded(),
                                       contentStreams);
                // Each kind-specific check is called for every font and returns a set to merge.
                // Null means stop: the method returns false without endFontScan.
                if (type0ErrorSet == null)
                {
                    return false;
                }
                errorSet.mergeErrorSet(type0ErrorSet);

                /*
                 * check the type 1 fonts
                 */
                final PDFAErrorSetFont type1ErrorSet =
                    FontValidator
                                .type1FontValidationState(font, conversionHandler);
                if (type1ErrorSet == null)
                {
                    return false;
                }
                errorSet.mergeErrorSet(type1ErrorSet);

                /* 
                   check the TrueType font flags
                 */
                final PDFAErrorSetFont trueTypeErrorSet =
                    TrueTypeFontChecks
                                .checkTrueTypeFlags(font, conversionHandler);
                if (trueTypeErrorSet == null)
                {
                    return false;
                }
                errorSet.mergeErrorSet(trueTypeErrorSet);
            /*
             * Check the type 3 fonts
             */
            final PDFAErrorSetFont type3ErrorSet =
                Type3FontValidator.type3FontState(
                                 font,
                                 contentStreams,
                                 documentProcessor,
                                 conformanceLevel,
                                 conversionOptions,
                                 conversionHandler,
                                 validationOptions,
                                 validationHandler);
            if (type3ErrorSet == null)
            {
                return false;
            }
            errorSet.mergeErrorSet(type3ErrorSet);

            // Decided after all checks have merged, so the codes tested in shouldConvertFont and
            // isFontRepairable see the complete set.
            shouldConvertFont =
                    shouldConvertFont(
                            font,
                            errorSet,
                            conversionHandler,
                            conversionOptions);

            /*
               widths are checked only for fonts that are not converted.
             */
            if(shouldConvertFont == false)
            {
                // Widths are checked only for fonts that are kept as they are. The returned set
                // replaces errorSet and is the one stored next in the font-dictionary error map.
                errorSet = 
                FontWidthsValidator.checkWidths(font, 
                                                contentStreams, 
                                                conversionHandler,
                                                errorSet,
                                                documentProcessor.getFontContext());
                if(errorSet == null)
                {
                    return false;
                }
            }

            /*
             * processing of the font has completed, so store the error set.
             */
            fontDictErrors.put(font.getCosObject(), errorSet);
            }

            // A font without errors is never queued, even if conversion was chosen for it.
            if (errorSet.hasErrors())
            {
                if (shouldConvertFont)
                {
                    /*
                     * check to see if the font from the font dictionary is in
                     * the font set.
                     */
                    final Font fontSetFont = font.getAFEFont();
                    // A font the font engine cannot supply cannot be embedded. Conversion is
                    // dropped, and the added error makes sure the set is reported below.
                    if (fontSetFont == null)
                    {
                        shouldConvertFont = false;
                        errorSet.addErrorCode(
                            PDFAFontErrorCode.
                                fontEmbeddingFailedFontNotInFontSet);
                    }
                    else
                    {
                        /*
                         * collect the character codes used with the font in
                         * the content streams and record them in the list of
                         * unembedded fonts.
                         */
                        final Set newCharCodes =
                                FontCharSetChecks.collectCharCodes(font,
                                        contentStreams);
                        /* no need to process the font if there are no charcodes */
                        if (newCharCodes != null)
                        {
                            // Keyed by the PDFFont object, so one entry gathers char codes over
                            // every call made for the same font object.
                            UnembeddedFontState unembeddedFontState = null;
                            if (unembeddedFonts.containsKey(font))
                            {
                                unembeddedFontState =
                                        (UnembeddedFontState) unembeddedFonts
                                                .get(font);

                            }

                            // Merge with the charcodes already recorded for this font, if any.
                            if(unembeddedFontState != null)
                            {
                                // Example: stored codes {65,66} and new codes {66,67} leave
                                // {65,66,67} in the state; the error set and name given on the
                                // first call are kept.
                                Set charCodes = unembeddedFontState.getCharCodes();
                                if(charCodes != null)
                                    newCharCodes.addAll(charCodes);
                                unembeddedFontState.setCharCodes(newCharCodes);
                            }
                            else
                            {
                                unembeddedFonts.put(font, new UnembeddedFontState(
                                        newCharCodes, errorSet, fontName));
                            }

                            // A font recorded with an empty char code set is also listed in the
                            // font context as having no text-showing string.
                            if(((UnembeddedFontState)
                                unembeddedFonts.get(font)).getCharCodes().isEmpty())
                                documentProcessor.getFontContext().getFontsWithoutTextShowString().add(font);
                        }
                    }

                }
            }
        }
        catch (final PDFInvalidDocumentException e)
        {
            // Covers a null font, an unknown font kind met during cloning and any invalid-document
            // error from the calls above. Conversion is dropped so the error is reported.
            errorSet.addErrorCode(PDFAFontErrorCode.pdfGeneralFailure);

            shouldConvertFont = false;
        }
        catch (final FontEngineException e)
        {
            // Any font engine exception from the calls above is reported as corrupt font data, and
            // the font is not converted.
            errorSet.addErrorCode(PDFAFontErrorCode.fontDataCorrupt);
            shouldConvertFont = false;
        }

        /*
         * Errors are reported unless the font is going to be converted.
         */
        if (shouldConvertFont == false && errorSet.hasErrors())
        {
            // A font still marked for conversion gets no fontError call here; only kept fonts with
            // errors are reported.
            if (!validationHandler.fontError(errorSet))
            {
                return false;
            }
        }

        // The handler's answer decides whether the caller goes on to the next font.
        return validationHandler.endFontScan();
    }

    /**
     * Returns true when there is nothing to check, so fonts without a descriptor or without a font
     * file never get objectXMPMetadataInvalid. Otherwise the font file's XMP metadata is checked,
     * with the conversion handler passed on.
     */
    private static boolean checkFontMetadata(
        final PDFFont                 font, 
        final PDFAConversionHandler   conversionHandler)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        final PDFFontDescriptor fontDescriptor = font.getFontDescriptor();

        if (fontDescriptor == null)
        {
            return true;
        }

        final PDFFontFile fontFile = PDFFontUtils
                .getFontFileFromFontDescriptor(fontDescriptor);

        if (fontFile == null)
        {
            return true;
        }

        return MetadataProcessor.processDictionaryXMP(fontFile,
                conversionHandler);
    }

    /**
     * Entry point for one font resource map. contentStreams maps font names to the lists passed on
     * as content streams. The loop handles each name once and returns false as soon as a handler
     * call or check says to stop. validationOptions must be non-null, and validationHandler must
     * be non-null whenever a font is actually scanned.
     */
    public static boolean process(
        final PDFFontMap                     fontMap,
        final Map                         contentStreams,
        final DocumentProcessor           documentProcessor,
        final PDFAConformanceLevel              conformanceLevel,
        final PDFAConversionOptions          conversionOptions,
        final PDFAConversionHandler          conversionHandler,
        final PDFAValidationOptions        validationOptions,
        final PDFAValidationHandler        validationHandler)
        throws PDFIOException,
               PDFSecurityException,
               PDFInvalidDocumentException,
               PDFInvalidParameterException
    {
        // An absent or empty font map passes with no scan events.
        if((fontMap == null) || (fontMap.isEmpty()))
            return true;

        final Iterator fontNames;
        // With unused-resource validation every name in the font map is visited; otherwise only
        // names that are keys of contentStreams are visited.
        if(validationOptions.validateUnusedResourcesEnabled())
        {
            fontNames = fontMap.keySet().iterator();
        }
        else
        {
            if((contentStreams == null) || (contentStreams.isEmpty()))
                return true;

            fontNames = contentStreams.keySet().iterator();
        }

        while(fontNames.hasNext())
        {
            // Stays null when contentStreams has no list for the name. Both font handlers then
            // return true at once, so such a font gets no scan.
            List list = null;
            final ASName fontName  = (ASName)fontNames.next();

            if((contentStreams != null) 
                &&
               (contentStreams.containsKey(fontName)))
            {
                list = (List)contentStreams.get(fontName);
            }

            // A null here goes to processBadFont, whether the name is absent from the map or its
            // entry could not be built into a font.
            final PDFFont  font = fontMap.get(fontName);

            if(font == null)
            {
                if(!processBadFont(fontName,
                                   fontMap, 
                                   list,
                                   validationHandler))
                    return false;
            }
            else
            {
                if(!processFont(fontName,
                                font, 
                                list,
                                documentProcessor,
                                conformanceLevel,
                                conversionOptions,
                                conversionHandler,
                                validationOptions,
                                validationHandler))
                    return false;
            }

            /*
               Clear the entry of the processed font.
             */
            if(contentStreams != null)
            {
                if(contentStreams.containsKey(fontName))
                {
                    // The key is kept with a null value rather than removed, which leaves the key
                    // set being iterated unchanged. A later process call with the same map finds a
                    // null list for this name and skips it.
                    contentStreams.put(fontName,null);
                }
            }
        }

        // Reached only when every visited font returned true.
        return true;
    }
}
