package com.adobe.pdfjt.services.pdfa2.font;

import com.adobe.pdfjt.pdf.graphics.font.PDFWritingMode;
import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.Subset;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFText;
import com.adobe.pdfjt.pdf.graphics.font.CIDSystemInfo;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDSet;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDSystemInfo;
import com.adobe.pdfjt.pdf.graphics.font.PDFCMap;
import com.adobe.pdfjt.pdf.graphics.font.PDFCosFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontFactory;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFType0FontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.CMapResourceBuilder;
import com.adobe.pdfjt.pdf.graphics.font.impl.CMapsUtil;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.fontresources.FontResources;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorCIDGreaterThan65535;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorCMapNotEmbedded;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorEmbeddingFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorFontDataCorrupt;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorFontNotEmbedded;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorIncompleteCIDSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMismatchedCMapWModes;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMismatchedSystemInfoOrdering;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMismatchedSystemInfoRegistry;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMismatchedSystemInfoSupplement;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMismatchedWidthsInfo;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMissingOrIncompleteWidthsArray;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorNameNotUTF8;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorNonPermittedCmapReferencedFromCmap;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorSymbolicTrueTypeEncodingNotAllowed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTextNotMappedToUnicode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTrueTypeEmbeddedFontCouldNotMapGlyph;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorType2CIDFontInvalidCIDToGIDMap;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorType2CIDFontMissingCIDToGIDMap;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeAbsentInCIDFont;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeAbsentInFont;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeAbsentInFontDescriptor;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeIncorrectInCIDFont;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeIncorrectInFont;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTypeIncorrectInFontDescriptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class is responsible for checking conformance for the Type0 fonts and simple fonts.
 *
 */
class FontConformanceChecker {
    
    /**
     * Checks the conformance of the Type0 fonts.
     * 
     * @param font PDFFontType0 object
     * @param handler Callback used to report errors and regularly check conformance during conversion
     * @param preLoadedCMaps Cache of already loaded CMap streams
     * 
     * @see PDFA2ConversionHandler
    */    
    static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> checkFontConformance(PDFFont font, PDFA2ConversionHandler handler, Map<ASName, CosStream> preLoadedCMaps, HashSet<Integer> usedGIDs, PDFA2ConformanceLevel level) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, FontEngineException {
        PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errors = new PDFA2ErrorSet<PDFA2AbstractFontErrorCode>();

        if (font == null)
            return errors;

        // Only Type0 fonts are checked. Any other font, or null, gets an empty error set.
        if (!(font instanceof PDFFontType0))
            return errors;

        int object = font.getCosObject().getObjNum();
        int generation = font.getCosObject().getObjGen();
        
        // check for unsupported value for Type of font dictionary
        CosObject cos = font.getCosDictionary().get(ASName.k_Type);
        // Keeps the present Type value, or null when it is absent or not a name, for the error
        // message.
        String type = null;
        if (cos instanceof CosName){
            type = ((CosName)cos).nameValue().asString();
        }
        FontProcessor.setFontTypeName(font.getCosDictionary(), ASName.k_Font, handler, errors, new PDFA2FontErrorTypeIncorrectInFont(type, object, generation) , new PDFA2FontErrorTypeAbsentInFont(object, generation));

        
        PDFFontType0 type0Font = (PDFFontType0) font;
        PDFType0FontEncoding encoding = type0Font.getEncoding();
        PDFCIDFont descendantFont = type0Font.getDescendantFont();

        // A Type0 font must have a descendant. Without one, no further check is possible, so the
        // method throws rather than reporting an error.
        if (descendantFont == null)
            throw new PDFInvalidDocumentException("Invalid Type0 font - it does not have descendant font"); //$NON-NLS-1$

        int objectTF = descendantFont.getCosObject().getObjNum();
        int generationTF = descendantFont.getCosObject().getObjGen();

        ASName baseFont = descendantFont.getBaseFont();
        // The descendant's BaseFont bytes must be valid UTF-8. An absent BaseFont is not reported
        // here.
        if (baseFont != null  &&  !PDFText.isValidUTF8(baseFont.getBytes())) 
            errors.addErrorCode(new PDFA2FontErrorNameNotUTF8(baseFont.asString(), objectTF, generationTF));

        // check for unsupported value for Type of Descendant font dictionary
        cos = descendantFont.getCosDictionary().get(ASName.k_Type);
        type = null;
        if (cos instanceof CosName){
            type = ((CosName)cos).nameValue().asString();
        }
        FontProcessor.setFontTypeName(descendantFont.getCosDictionary(), ASName.k_Font, handler, errors, new PDFA2FontErrorTypeIncorrectInCIDFont(type, objectTF, generationTF) , new PDFA2FontErrorTypeAbsentInCIDFont(objectTF, generationTF));

         
        if (encoding != null)
            errors.mergeErrorSet(checkCMapEncoding(encoding, descendantFont, handler));

        /* conditions for Type2 CIDfont Descendant font (only for subtype CIDFontType2)
         * If the CIDToGIDMap entry of the CIDFont dictionary is missing or invalid
         */

        if (descendantFont.getSubType() == ASName.k_CIDFontType2) {
            // A CIDFontType2 needs a CIDToGIDMap that is either the name Identity or a stream. Any
            // other name, or any other object type, is invalid.
            if (!descendantFont.hasCIDToGIDMap())
                errors.addErrorCode(new PDFA2FontErrorType2CIDFontMissingCIDToGIDMap(objectTF, generationTF));
            else if (descendantFont.isCIDToGIDMapAName()) {
                if (descendantFont.getCIDToGIDMapName() != ASName.k_Identity)
                    errors.addErrorCode(new PDFA2FontErrorType2CIDFontInvalidCIDToGIDMap(objectTF, generationTF));
            }
            else if (!descendantFont.isCIDToGIDMapAStream())
                errors.addErrorCode(new PDFA2FontErrorType2CIDFontInvalidCIDToGIDMap(objectTF, generationTF));
        }

        // check the content of the Font Descriptor
        if (PDFFontUtils.isSubsetFont(font)) {
            PDFFontDescriptor descriptor = descendantFont.getFontDescriptor();
          
            if (descriptor != null)
            {
                PDFCosFontDescriptor cosDescriptor = descriptor.getPDFCosDescriptor();
                if (cosDescriptor != null) {
                    // check for unsupported value for Type of font descriptor dictionary
                    cos = cosDescriptor.getCosDictionary().get(ASName.k_Type);
                    type = null;
                    if (cos instanceof CosName){
                        type = ((CosName)cos).nameValue().asString();
                    }
                    FontProcessor.setFontTypeName(cosDescriptor.getCosDictionary(), ASName.k_FontDescriptor, handler, errors, new PDFA2FontErrorTypeIncorrectInFontDescriptor(type, cosDescriptor.getCosDictionary().getObjNum(), cosDescriptor.getCosDictionary().getObjGen()) , new PDFA2FontErrorTypeAbsentInFontDescriptor(cosDescriptor.getCosDictionary().getObjNum(), cosDescriptor.getCosDictionary().getObjGen()));
                }
                PDFCIDSet cidSet = descriptor.getCIDSet();
                if (cidSet != null)
                {
                    /* For an Identity CMap or a CIDFontType0 descendant font,
                     * check that the CIDSet lists every CID used by the font.
                     */  

                    InputByteStream inpCidsetIStream = cidSet.getCosStream().getStreamDecoded();

                    boolean isIdentity = PDFFontUtils.isCMapIdentity(encoding); 
                                
                    // Returning early from inside this try still runs the finally block, so the
                    // decoded CIDSet stream is closed on every path.
                    try {
                        // The CIDSet is compared only when the CID of each glyph is known, that is
                        // with an Identity CMap or a CIDFontType0 descendant.
                        if (isIdentity || (type0Font.getDescendantFont().getSubType() == ASName.k_CIDFontType0)) {
                            long cidsetLen = inpCidsetIStream.length();
                            com.adobe.fontengine.font.Font afeFont = type0Font.getAFEFont();
                            // Without the font program, no glyph list exists to compare against,
                            // so the CIDSet check is skipped.
                            if (afeFont == null)
                                return errors;

                            PDFFontDescription afeFontDescription = afeFont.getPDFFontDescription();
                            if (afeFontDescription != null) {
                                // A set, so each CID's bit is tested once even when several glyphs
                                // map to the same CID.
                                HashSet<Long> usedNonIdentityCID = new HashSet<Long>();
                                int gids = afeFontDescription.getNumGlyphs();
                                for(int i=0; i<gids; ++i) {
                                    long tempCID;
                                    // Without a registry/ordering/supplement, the glyph index
                                    // itself is taken as the CID.
                                    if (afeFontDescription.getROS() == null)
                                        tempCID = i;
                                    else
                                        tempCID = afeFontDescription.getGlyphCid(i);

                                    // CIDs above 65535 are reported but still checked against the
                                    // CIDSet below.
                                    if (tempCID > 65535)
                                        errors.addErrorCode(new PDFA2FontErrorCIDGreaterThan65535(tempCID, objectTF, generationTF));

                                    usedNonIdentityCID.add(tempCID);
                                }
                                for(long cid : usedNonIdentityCID) {
                                    long cidsetOffset = cid / 8;
                                    // A CID whose byte lies past the end of the CIDSet stream
                                    // cannot be marked, so the set is incomplete. Checking stops
                                    // at the first gap, so at most one IncompleteCIDSet error is
                                    // added.
                                    if (cidsetOffset >= cidsetLen)
                                    {
                                        errors.addErrorCode(new PDFA2FontErrorIncompleteCIDSet(type0Font.getCosObject().getObjNum(), type0Font.getCosObject().getObjGen()));
                                        break;
                                    }
                                    // CIDSet bits run from the most significant bit of each byte:
                                    // CID n is bit 7-(n%8) of byte n/8. For example, CID 10 is in
                                    // byte 1 with mask 1<<5 (0x20), and CID 8 is in byte 1 with
                                    // mask 0x80.
                                    byte cidsetBitmask = (byte) (1 << (7-(cid % 8)));
                                    inpCidsetIStream.seek(cidsetOffset);
                                    int cidsetPiece = inpCidsetIStream.read();
                                    if ((cidsetPiece & cidsetBitmask) == 0)
                                    {
                                        errors.addErrorCode(new PDFA2FontErrorIncompleteCIDSet(type0Font.getCosObject().getObjNum(), type0Font.getCosObject().getObjGen()));
                                        break;
                                    }
                                }
                            } else {
                                return errors;
                            }
                        }
                    } catch (IOException e){                
                        // I/O failures are not tied to one object, so the error carries object and
                        // generation 0.
                        errors.addErrorCode(new PDFA2FontErrorPDFGeneralFailure(0, 0));
                    } catch(FontEngineException ex){
                        // Unreadable font data is reported against the Type0 font rather than the
                        // descendant.
                        errors.addErrorCode(new PDFA2FontErrorFontDataCorrupt(type0Font.getCosObject().getObjNum(), type0Font.getCosObject().getObjGen()));
                    } finally {
                        try {
                            inpCidsetIStream.close();                    
                        } catch (IOException e) {
                            errors.addErrorCode(new PDFA2FontErrorPDFGeneralFailure(0, 0));
                        }                
                    }
                }             
            }
        }

        // we continue conversion only if handler is not null
        if (handler != null) {
            // check if CMAP is embedded in the document
            if (errors.errorCodeSet(PDFA2FontErrorCMapNotEmbedded.class)) {
                // The error is cleared only when embedding worked and the handler accepted it.
                // Otherwise it stays in the returned set.
                if (ensureCMapEmbedded(type0Font, preLoadedCMaps)) {
                    if (!handler.cMapEmbeddedInType0Font(font)) {
                        // A null result, unlike an error set, means the handler declined to go on.
                        // Every handler callback in this class follows that rule.
                        return null;
                    }
                    errors.unSetErrorCode(PDFA2FontErrorCMapNotEmbedded.class);
               }
            }

            // check if WMode value in dictionary and embedded stream match or not. In this case, value in dictionary is changed
            if (errors.errorCodeSet(PDFA2FontErrorMismatchedCMapWModes.class)) {
                if (PDFFontUtils.setWModeInEmbeddedCMap(type0Font)) {
                    if (!handler.wModeUpdatedInType0Font(font)) {
                       return null;
                    }
                    errors.unSetErrorCode(PDFA2FontErrorMismatchedCMapWModes.class);
                }
            }

            // check if CIDSet already is not present in the Type0 font
            if (errors.errorCodeSet(PDFA2FontErrorIncompleteCIDSet.class)) {
                // check for embedding CIDSet stream
                boolean embedded = false;
                // A thrown exception counts as "not embedded". The CIDSet entry is then removed
                // below, because an absent CIDSet replaces the incomplete one.
                try {
                    //Since cidset stream already exists and can't be used since it is incomplete.  Therefore FontError parameter is null and font object is the only parm needed.
                    embedded = FontProcessorUtils.embedCIDSet(type0Font, null, null, null);
                } catch (Exception e) {} // if exception is thrown, nothing is embedded

                // nothing embedded, try removing old one then, if necessary
                if (!embedded) {
                    // Reached only when no replacement was embedded. An absent CIDSet replaces the
                    // incomplete one.
                    type0Font.getFontDescriptor().setCIDSet(null);
                }

                if (!handler.CIDSetUpdatedInType0Font(font)) {
                    return null;
                }
                // Cleared whether a new CIDSet was embedded or the old one was removed, since
                // either removes the incomplete set.
                errors.unSetErrorCode(PDFA2FontErrorIncompleteCIDSet.class);
            }
        }

        // Runs even when handler is null, so the ToUnicode requirement is always evaluated for
        // Type0 fonts that reach this point.
        FontProcessorUtils.processToUnicodeRequirement(handler, usedGIDs, errors, type0Font, level);

        return errors;
    }

    /*
     * Check the conformance for the Type0 font dictionary.
     * 
     * @param type0Font PDFFontType0 object
     * @param helper Helps in finding the previous FontErrorInfo of the simple font, if any
     * @param handler Callback used to report errors and regularly check conformance during conversion
     * @param preLoadedCMaps Cache of already loaded CMap streams
     * 
     * @see PDFA2ConversionHandler
     */
    static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> checkType0FontConformance(PDFFontType0 type0Font, FontErrorInfo helper, PDFA2ConversionHandler handler, Map<ASName, CosStream> preLoadedCMaps, FontContext context, PDFA2ConformanceLevel level) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, FontEngineException, PDFInvalidParameterException {
        //check presence of any specific error codes if needed
        if (helper == null)
            return new PDFA2ErrorSet<PDFA2AbstractFontErrorCode>();

        PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errors = helper.getErrors();
        if (type0Font == null)
            return errors;

            int cidToGidMapLength = 0;
            Object[] result = null;

            Subset subset = null;
            boolean embedded = false;
            int gidsToSubset[];
            int embedMap[];

            try {
                // prefer the charcode map of the previous error info, if there is one
                Map<Integer, int[]> charcodeList;
                // The previous error info's charcode map takes precedence, so codes gathered
                // earlier for this font drive the subset.
                if( helper.getPrevious() != null )
                    charcodeList = helper.getPrevious().getCharcodeCidGidMap();
                else
                    charcodeList = helper.getCharcodeCidGidMap();

                // These arrays, and the one-element arrays below, are out-parameters filled by
                // embedType0Font. They are sized by the number of char codes.
                gidsToSubset = new int[charcodeList.size()];
                embedMap = new int[charcodeList.size()];
                boolean isEmbedded[] = new boolean[1];
                Subset subsets[] = new Subset[1];

                if (FontProcessorUtils.embedType0Font(helper, type0Font, context, charcodeList, gidsToSubset, embedMap, isEmbedded, subsets)) {
                    embedded = isEmbedded[0];
                    subset = subsets[0];
                    // Successful embedding is taken to resolve both width errors, and the handler
                    // is told once for the pair.
                    if (errors.errorCodeSet(PDFA2FontErrorMismatchedWidthsInfo.class) || errors.errorCodeSet(PDFA2FontErrorMissingOrIncompleteWidthsArray.class)) {
                        errors.unSetErrorCode(PDFA2FontErrorMismatchedWidthsInfo.class);
                        errors.unSetErrorCode(PDFA2FontErrorMissingOrIncompleteWidthsArray.class);
                        if(handler != null && !handler.widthsMetricsUpdated(type0Font)){ 
                            return null;
                        }
                    }
                } else {
                    // If embedding fails, no fix below is tried and the collected errors are
                    // returned as they are.
                    return errors;
                }
            }catch (IOException e){
                throw new PDFInvalidDocumentException(e);
            }         

        // continue conversion only if handler is not null
        if (handler != null) {
            // check if CMAP is embedded in the document
            if (errors.errorCodeSet(PDFA2FontErrorCMapNotEmbedded.class)) {
                //check if such entry is embedded in doc, ifnot then embed cmap in doc
                if (ensureCMapEmbedded(type0Font, preLoadedCMaps)) {
                    // Here the error is cleared before the handler is asked. A declined callback
                    // returns null, so the cleared set is never handed back.
                    errors.unSetErrorCode(PDFA2FontErrorCMapNotEmbedded.class);
                    if (!handler.cMapEmbeddedInType0Font(type0Font) ) {
                        return null;
                    }
                }
            }

            // check if WMode value in dictionary and embedded stream match or not. In this case, value in dictionary is changed
            if (errors.errorCodeSet(PDFA2FontErrorMismatchedCMapWModes.class)) {
                if (PDFFontUtils.setWModeInEmbeddedCMap(type0Font)) {
                    errors.unSetErrorCode(PDFA2FontErrorMismatchedCMapWModes.class);
                    if(!handler.wModeUpdatedInType0Font(type0Font)){
                        return null;
                    }
                }
            }

            // Cleared first because processToUnicodeRequirement receives this set and can record
            // the error again if it still applies.
            if (errors.errorCodeSet(PDFA2FontErrorTextNotMappedToUnicode.class)) {
                errors.unSetErrorCode(PDFA2FontErrorTextNotMappedToUnicode.class);

                FontProcessorUtils.processToUnicodeRequirement(handler, helper.getCharCodes(), errors, type0Font, level);
            }

            // CIDSet and CIDToGIDMap are rebuilt only when the font program was actually embedded
            // here, since both depend on the subset.
            if (embedded) {
                if (errors.errorCodeSet(PDFA2FontErrorFontNotEmbedded.class)) {
                    errors.unSetErrorCode(PDFA2FontErrorFontNotEmbedded.class);
                    if(!handler.fontEmbedded(type0Font)){
                        return null;
                    }
                }

                // check for embedding CIDSet stream
                boolean embedded1 = false;

                try {
                    embedded1 = FontProcessorUtils.embedCIDSet(type0Font, helper, subset, null);
                } catch (Exception e) {} // if exception is thrown, nothing is embedded

                // nothing embedded, try removing old one then, if necessary
                if (errors.errorCodeSet(PDFA2FontErrorIncompleteCIDSet.class)) {
                    // An absent CIDSet replaces one that could not be rebuilt.
                    if (!embedded1) {
                        type0Font.getFontDescriptor().setCIDSet(null);
                    }

                    errors.unSetErrorCode(PDFA2FontErrorIncompleteCIDSet.class);

                    if(!handler.CIDSetUpdatedInType0Font(type0Font)){
                        return null;
                    }
                }

                // Map errors are cleared only when a new CIDToGIDMap was written.
                if (FontProcessorUtils.embedCIDToGIDMap(type0Font, gidsToSubset, embedMap, helper)) {
                    if (errors.errorCodeSet(PDFA2FontErrorType2CIDFontInvalidCIDToGIDMap.class) || errors.errorCodeSet(PDFA2FontErrorType2CIDFontMissingCIDToGIDMap.class)) {
                        errors.unSetErrorCode(PDFA2FontErrorType2CIDFontInvalidCIDToGIDMap.class);
                        errors.unSetErrorCode(PDFA2FontErrorType2CIDFontMissingCIDToGIDMap.class);

                        if(!handler.CIDToGIDMapUpdatedInType0Font(type0Font)) {
                            return null;
                        }
                    }
                }
            }
        }

        return errors;
    }

    /*
     * Function check the conformance for the simple font dictionary.
     * 
     * @param simpleFont PDFFOntSimple object
     * @param helper Helps in finding the previous FontErrorInfo of the simple font, if any
     * @param handler Callback used to report errors and regularly check conformance during conversion
     * @param textCharCodes The character codes actually used to display that font
     * 
     * @see PDFA2ConversionHandler
     */
    static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> checkSimpleFontConformance(PDFFontSimple simpleFont, FontErrorInfo helper, PDFA2ConversionHandler handler, Set<Integer> textCharCodes, FontContext context, PDFA2ConformanceLevel level) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, FontEngineException, PDFInvalidParameterException {
        //check presence of any specific error codes if needed
        if (helper == null)
            return new PDFA2ErrorSet<PDFA2AbstractFontErrorCode>();

        PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errors = helper.getErrors();
        if (simpleFont == null)
            return errors;

        int object = simpleFont.getCosObject().getObjNum();
        int generation = simpleFont.getCosObject().getObjGen();

        // Get AFE font object
        com.adobe.fontengine.font.Font font = simpleFont.getAFEFont();
        if (font == null)
            return errors;

        com.adobe.fontengine.font.PDFFontDescription description = font.getPDFFontDescription();
        if (description == null){
            // cant' proceed without description
            return errors;
        }

        HashMap<Integer, Integer> charCodeToGid = new HashMap<Integer, Integer>();
        // Sorted by char code, so the ToUnicode CMap built from it lists codes in ascending order.
        TreeMap<Integer, byte[]> charCodeToUtf16be = new TreeMap<Integer, byte[]>();

        // Any char code that cannot be mapped to a glyph or to Unicode stops processing, and the
        // errors are returned unchanged.
        for (Integer charCode : textCharCodes) {
            try {
                charCodeToGid.put(charCode, simpleFont.charCode2gid(charCode));
                charCodeToUtf16be.put(charCode, (new String(simpleFont.getUnicode(charCode)).getBytes("UTF-16BE")));
            } catch (PDFFontException e) {
                return helper.getErrors();
            } catch (UnsupportedEncodingException e) {
                return helper.getErrors();
            }
        }

        // With no used char codes there is nothing to subset or embed.
        if (charCodeToGid.size() <= 0){
            return errors;
        }

        int glyphNos[] = new int[charCodeToGid.size()];
        int embedMap[] = new int[charCodeToGid.size()];
        boolean isEmbedded[] = new boolean[1];
        Subset subset[] = new Subset[1];
        Object[] result = null;

        // On success the simple font's dictionary is rewritten as a Type0 font in place. The same
        // COS object is therefore re-read below as a PDFFontType0.
        if (FontProcessorUtils.embedSimpleFontsAsType0Font(helper, simpleFont, context, isEmbedded, subset, textCharCodes, glyphNos, embedMap, charCodeToGid)) {
            // Here, the embedded object set here is actually the Type0 font

            boolean embedded = isEmbedded[0];
            Subset usedFontGlyphs = subset[0];

            // continue handling only if handler is not null
            if (handler != null) {
                if (embedded) {
                    //create appropriate Type0 font for processing it and calling handler methods
                    PDFFontType0 resultFont = (PDFFontType0)PDFFontFactory.getInstance(simpleFont.getCosObject());

                    if (errors.errorCodeSet(PDFA2FontErrorFontNotEmbedded.class)) {
                        errors.unSetErrorCode(PDFA2FontErrorFontNotEmbedded.class);

                        if (!handler.fontEmbedded(resultFont)) {
                            return null;
                        }
                    }

                    // These TrueType encoding errors are cleared once the glyphs are embedded
                    // through the Type0 form, and no handler callback is made for them.
                    if (errors.errorCodeSet(PDFA2FontErrorTrueTypeEmbeddedFontCouldNotMapGlyph.class)) {
                        errors.unSetErrorCode(PDFA2FontErrorTrueTypeEmbeddedFontCouldNotMapGlyph.class);
                    }

                    if (errors.errorCodeSet(PDFA2FontErrorSymbolicTrueTypeEncodingNotAllowed.class)) {
                        errors.unSetErrorCode(PDFA2FontErrorSymbolicTrueTypeEncodingNotAllowed.class);
                    }

                    // Failures here are reported against the original simple font's object and
                    // generation.
                    if (!FontProcessorUtils.embedCIDSet(resultFont, helper, usedFontGlyphs, glyphNos)) {
                        errors.addErrorCode(new PDFA2FontErrorEmbeddingFailure(object, generation));
                    }

                    if (!FontProcessorUtils.embedCIDToGIDMap(resultFont, glyphNos, embedMap, helper)) {
                        errors.addErrorCode(new PDFA2FontErrorEmbeddingFailure(object, generation));
                    }

                    // The ToUnicode CMap is built before the requirement check so that the check
                    // sees the new mapping.
                    FontResources.createToUnicodeCMap(resultFont, charCodeToUtf16be);
                    FontProcessorUtils.processToUnicodeRequirement(handler, helper.getCharCodes(), errors, resultFont, level);
                }
            }
        }

        return errors;
    }

    /*
     * This function checks for CMap inside content.
     * 
     * @param encoding PDFType0FontEncoding object
     * @param descendantFont Descendantfont object
     * @param handler Callback used to report errors and regularly check conformance during conversion
    */    
    private static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> checkCMapEncoding(PDFType0FontEncoding encoding, PDFCIDFont descendantFont, PDFA2ConversionHandler handler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errors = new PDFA2ErrorSet<PDFA2AbstractFontErrorCode>();

        if (encoding == null)
            return errors;

        boolean isEmbeddedStream = false;

        /*
         * A predefined CMap must be permitted; any other CMap must be an embedded stream
         */
        if (encoding.isPredefinedCMap()) {
            if (!CMapsUtil.isPredefinedCmapPermitted(encoding.getCMapName()))
                errors.addErrorCode(new PDFA2FontErrorCMapNotEmbedded(encoding.getCosObject().getObjNum(), encoding.getCosObject().getObjGen()));
        } else {
            // Only an encoding object of this type code counts as an embedded CMap stream.
            // Anything else is reported as not embedded.
            if (encoding.getCosObject() != null && encoding.getCosObject().getType() == CosObject.t_Stream) {
                isEmbeddedStream = true;
            }
            else                                                    
                errors.addErrorCode(new PDFA2FontErrorCMapNotEmbedded(encoding.getCosObject().getObjNum(), encoding.getCosObject().getObjGen()));
            
            // A UseCMap chain is checked level by level, and the errors of each referenced CMap
            // are merged into this set.
            PDFType0FontEncoding newEncoding = encoding.getUseCMap();
            if (newEncoding != null)
                errors.mergeErrorSet(checkCMapEncoding(newEncoding, descendantFont, handler));         
        }
       
       /*
       * check if CIDSystemInfo value in font descriptor matches with the equivalent entry in the CMap file's dictionary.
       */
        if (!PDFFontUtils.isCMapIdentity(encoding) && !errors.errorCodeSet(PDFA2FontErrorCMapNotEmbedded.class))
        {
            CIDSystemInfo cmapSystemInfo = encoding.getCIDSystemInfo();
            // Both CIDSystemInfo entries are required. A document missing either is rejected
            // outright rather than reported as an error code.
            if(cmapSystemInfo == null)
                throw new PDFInvalidDocumentException("CIDSystemInfo is a required entry in Cmap dictionary."); //$NON-NLS-1$
            
            ASString cmapRegistry = cmapSystemInfo.getRegistry();
            ASString cmapOrdering = cmapSystemInfo.getOrdering();
            int cmapSupplement = cmapSystemInfo.getSupplement();
            
            PDFCIDSystemInfo cidSystemInfo = descendantFont.getCIDSystemInfo();
            if(cidSystemInfo == null)
                throw new PDFInvalidDocumentException("CIDSystemInfo is a required entry in CIDFont."); //$NON-NLS-1$

            ASString cidRegistry = cidSystemInfo.getRegistry();
            ASString cidOrdering = cidSystemInfo.getOrdering();
            int cidSupplement = cidSystemInfo.getSupplement();
            
            if (!cidRegistry.equals(cmapRegistry))
                errors.addErrorCode(new PDFA2FontErrorMismatchedSystemInfoRegistry(descendantFont.getCosObject().getObjNum(), descendantFont.getCosObject().getObjGen()));

            if (!cidOrdering.equals(cmapOrdering))
                errors.addErrorCode(new PDFA2FontErrorMismatchedSystemInfoOrdering(descendantFont.getCosObject().getObjNum(), descendantFont.getCosObject().getObjGen()));

            // An equal or higher supplement in the CIDFont is accepted. For example, CMap
            // supplement 2 with CIDFont supplement 1 is a mismatch, while 2 with 3 is not.
            if (cidSupplement < cmapSupplement)
                errors.addErrorCode(new PDFA2FontErrorMismatchedSystemInfoSupplement(descendantFont.getCosObject().getObjNum(), descendantFont.getCosObject().getObjGen()));
        }
                        
        if (isEmbeddedStream) {

            PDFWritingMode wModeValue;
            wModeValue = encoding.getWModeFromCMapDict();

            /*
            * check if WMode value in dictionary and embedded stream match or not
            */
            if (wModeValue != CMapResourceBuilder.getWMode(encoding.getCosStream()))
                errors.addErrorCode(new PDFA2FontErrorMismatchedCMapWModes(encoding.getCosObject().getObjNum(), encoding.getCosObject().getObjGen()));

            /*
             * check to verify if those non-embedded CMaps reference in embedded stream are allowed in pdf/a2
             */

            ArrayList<String> values = CMapResourceBuilder.getReferencedCmaps(encoding.getCosStream());

            if (values != null) {
                for (int i = 0; i < values.size(); i++) {
                    if (!CMapsUtil.isPredefinedCmapPermitted(values.get(i)))
                    {
                        errors.addErrorCode(new PDFA2FontErrorNonPermittedCmapReferencedFromCmap(encoding.getCosObject().getObjNum(), encoding.getCosObject().getObjGen()));
                        // One error is enough however many referenced CMaps are not permitted.
                        break;
                    }
                }
            }
        }

        return errors;
    }

    /*
     * Loads CMap streams for a named CMaps
     * 
     * @param doc CosDocument
     * @param name ASName of the CMap
     * @param preLoadedCMaps Map containing loaded CMaps
    */    
    private static CosStream loadCMapStream(CosDocument doc, ASName name, Map<ASName, CosStream> preLoadedCMaps) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, MissingResourceException {
        // check if CMap is loaded already; each CMap is loaded only once per map
        if (preLoadedCMaps.containsKey(name)) {
            // Streams are cached per name in the caller's map, so the same CMap is loaded into the
            // document once and shared by all fonts using it.
            return preLoadedCMaps.get(name);
        } else {
            // A MissingResourceException thrown here leaves the cache unchanged for this name.
            CosStream cMapStream = PDFCMap.getCMapObjectForName(name.asString()).getCMapStream(doc, false);
            preLoadedCMaps.put(name, cMapStream);

            return cMapStream;
        }
    }

    /*
     * This function checks for CMap followed by stream
     * 
     * @param type0Font PDFType0 object
     * @param preLoadedCMaps Map containing loaded CMaps
     * 
     * @return returns boolean if true then cmap has been embedded
     * 
    */    
    private static boolean ensureCMapEmbedded(PDFFontType0 type0Font, Map<ASName, CosStream> preLoadedCMaps) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException{
        PDFType0FontEncoding encoding = type0Font.getEncoding();
        CosDocument ownerDoc = type0Font.getCosObject().getDocument();
        CosStream cmapStream = null;

        // A font without an encoding has no CMap to embed, so the method returns true.
        if (encoding == null)
            return true;

        // An embedded CMap stream cannot be replaced here. It counts as embedded only if the CMap
        // it uses is a permitted predefined one.
        if(!encoding.isPredefinedCMap() && encoding.getCosObject().getType() == CosObject.t_Stream)
            return CMapsUtil.isPredefinedCmapPermitted(encoding.getUseCMap().getCMapName());

        ASName cmapname = encoding.getCMapName();

        // A permitted predefined CMap needs nothing embedded.
        if (CMapsUtil.isPredefinedCmapPermitted(cmapname)) //Then cmap has to be encoding cmap.
            return true; 

        // A CMap name with no bundled resource leaves cmapStream null, and the method returns
        // false.
        try {
            cmapStream = loadCMapStream(ownerDoc, cmapname, preLoadedCMaps);
        } catch (MissingResourceException e) {}

        if (cmapStream != null) {
            // Replaces the named Encoding with the loaded stream. Success then depends on copying
            // the dictionary WMode into that stream.
            type0Font.getCosDictionary().put(ASName.k_Encoding, cmapStream); //put stream as encoding
            return PDFFontUtils.setWModeInEmbeddedCMap(type0Font);                     //embed WModevalue from dictionary to stream dictionary
        }

        return false;
    }

}
