package com.adobe.pdfjt.services.pdfa.font;

import com.adobe.pdfjt.pdf.graphics.font.PDFWritingMode;
import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.PDFFontDescription;
import com.adobe.fontengine.font.Subset;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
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
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa.error.PDFAFontErrorCode;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Type0FontProcessor {

    /* Return the error set for processing the CMap encoding. The errors could be:
     *      - Predefined CMap that is not Identity-H/V
     *      - CMap not embedded
     *      - Embedded CMap file does not have a proper /Type entry
     *      - Errors in the CMap referred to by usecmap
     *      - CIDSystemInfo of the CMap does not match the one of the font
     *      - WMode in the CMap stream does not agree with the WMode in the CMap dictionary
     *
     * @param      encoding     - the Type0 font encoding object
     * @param      handler      - callback to process any error if desired. null if no error handling needed
     * @param      cidfont      - the cid font
     */
    private static PDFAErrorSetFont validateCMapEncoding(PDFType0FontEncoding encoding,
        PDFCIDFont cidfont, PDFAConversionHandler handler) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException {
        PDFAErrorSetFont errorSet = new PDFAErrorSetFont();

        if (encoding == null) {
            return errorSet;
        }

        boolean embeddedCMap = false;
        ASString cmapRegistry = null;
        ASString cmapOrdering = null;

        // A predefined CMap is checked only for being Identity-H/V. The embedding, /Type, usecmap,
        // CIDSystemInfo and WMode checks apply only to the non-predefined case.
        if (encoding.isPredefinedCMap()) {
            if (!PDFFontUtils.isCMapIdentity(encoding)) {
                errorSet.addErrorCode(PDFAFontErrorCode.predefinedCMapNotIdentityHOrIdentityV);
            }
        } else {
            // CMap embedded only if the encoding object is a stream (type 7)
            if (encoding.getCosObject() != null && encoding.getCosObject().getType() == CosObject.t_Stream) {
                embeddedCMap = true;
            } else {
                // The CMap must be embedded
                errorSet.addErrorCode(PDFAFontErrorCode.CMapNotEmbedded);
            }

            // Check if the required entry /Type is present with proper value
            if (encoding.getCosObject() instanceof CosDictionary) {
                FontProcessor.checkTypeEntry((CosDictionary) encoding.getCosObject(),
                    ASName.create("CMap"), handler, errorSet,
                    PDFAFontErrorCode.typeIncorrectInCMAP, PDFAFontErrorCode.typeAbsentInCMAP);
            }

            PDFType0FontEncoding d2cmap = encoding.getUseCMap();
            if (d2cmap != null) {
                // The embedded cmap refers further. Just recursively visit this cmap
                errorSet.mergeErrorSet(validateCMapEncoding(d2cmap, cidfont, handler));
            }

            CIDSystemInfo cmapCIDSysInfo = encoding.getCIDSystemInfo();
            if (cmapCIDSysInfo != null) {
                cmapRegistry = cmapCIDSysInfo.getRegistry();
                cmapOrdering = cmapCIDSysInfo.getOrdering();
            }

            PDFCIDSystemInfo fontCIDSysInfo = cidfont.getCIDSystemInfo();
            if (fontCIDSysInfo != null) {
                ASString fontRegistry = fontCIDSysInfo.getRegistry();
                ASString fontOrdering = fontCIDSysInfo.getOrdering();

                // The registry and ordering of the font and the cmap must match
                if (!fontRegistry.equals(cmapRegistry) || !fontOrdering.equals(cmapOrdering)) {
                    errorSet.addErrorCode(PDFAFontErrorCode.mismatchedCIDSystemInfo);
                }
            }
        }

        // The WMode comparison needs the stream's contents, so it runs only for an embedded stream
        // CMap.
        if (embeddedCMap) {
            // check if the WMode of the CMap dictionary matches the WMode in the embedded CMap stream
            PDFWritingMode wmode = encoding.getWModeFromCMapDict();
            PDFWritingMode fontWMode = CMapResourceBuilder.getWMode(encoding.getCosStream());
            if (wmode != fontWMode) {
                errorSet.addErrorCode(PDFAFontErrorCode.mismatchedCMapWModes);
            }
        }

        return errorSet;
    }


    /* Return the error set for processing the Type0 font. The errors could be:
     *      - TYPE is absent or not correct in the font dict
     *      - TYPE is absent or not correct in the descendant font object
     *      - CIDToGIDMap missing or invalid for a CIDFontType2 descendant font
     *      - Encoding present and errors reported in validateCMapEncoding
     *
     * @param      font         - top level Type0 font
     * @param      handler      - callback to process any error if desired. null if no error handling needed
     * @param      nonSubsetFontBytes - cache of loaded CMap streams by name
     * @param      setOfIDHWModeEmbeddedCMaps - not used
     */
    static PDFAErrorSetFont processType0Font(PDFFont font, PDFAConversionHandler handler,
        Map<ASName, CosStream> nonSubsetFontBytes,
        List setOfIDHWModeEmbeddedCMaps)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, FontEngineException {
        PDFAErrorSetFont errSet = new PDFAErrorSetFont();

        // A null font and any font that is not Type0 both yield an empty error set.
        if (font == null) {
            return errSet;
        }

        if (! (font instanceof PDFFontType0) ) {
            // no additional validation for non-Type0 fonts
            return errSet;
        }

        // Check if the required entry /Type is present with proper value
        FontProcessor.checkTypeEntry(font.getCosDictionary(),
            ASName.k_Font, handler, errSet,
            PDFAFontErrorCode.typeIncorrectInFont, PDFAFontErrorCode.typeAbsentInFont);

        PDFFontType0 type0 = (PDFFontType0)font;
        PDFType0FontEncoding encoding = type0.getEncoding();
        PDFCIDFont cidFont = type0.getDescendantFont();

        // A missing descendant font stops processing with an exception rather than being added as
        // an error code.
        if (cidFont == null) {
            // cannot recover. simply throw up
            throw new PDFInvalidDocumentException("Invalid Type0 font - it does not have descendant font");
        }

        // Check if the required entry /Type is present with proper value
        FontProcessor.checkTypeEntry(cidFont.getCosDictionary(),
            ASName.k_Font, handler, errSet,
            PDFAFontErrorCode.typeIncorrectInCIDFont, PDFAFontErrorCode.typeAbsentInCIDFont);

        if (encoding != null) {
            PDFAErrorSetFont cmapErrors = validateCMapEncoding(encoding, cidFont, handler);
            errSet.mergeErrorSet(cmapErrors);
        }

        if (cidFont.getSubType() == ASName.k_CIDFontType2) {
            // CIDToGIDMap must be present and be either /Identity or a stream
            if (!cidFont.hasCIDToGIDMap()) {
                errSet.addErrorCode(PDFAFontErrorCode.type2CIDFontMissingCIDToGIDMap);
            } else {
                // A name value is accepted only as /Identity. A value that is neither a name nor a
                // stream is also invalid.
                if (cidFont.isCIDToGIDMapAName()) {
                    // must be /Identity
                    if (cidFont.getCIDToGIDMapName() != ASName.k_Identity) {
                        errSet.addErrorCode(PDFAFontErrorCode.type2CIDFontInvalidCIDToGIDMap);
                    }
                } else if (!cidFont.isCIDToGIDMapAStream()) {
                    errSet.addErrorCode(PDFAFontErrorCode.type2CIDFontInvalidCIDToGIDMap);
                }
            }
        }
        // Without a handler the errors are returned as found and no repair is attempted on the
        // document.
        if (handler == null) {
            return errSet;
        }
        // Embed the CMap reference if needed and report the fix to the handler
        if ((FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.CMapNotEmbedded) ||
            FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.predefinedCMapNotIdentityHOrIdentityV)) &&
            updateCMapReference(type0, nonSubsetFontBytes)) {
            // The document has already been changed at this point. Errors are removed only once
            // the handler accepts the fix; a refusal returns null to stop all processing.
            if (!handler.cMapEmbeddedInType0Font(font)) {
                // error claimed to have been fixed but not - so stop processing
                return null;
            }
            FontProcessor.removeErrorCode(errSet,
                PDFAFontErrorCode.CMapNotEmbedded);
            FontProcessor.removeErrorCode(errSet,
                PDFAFontErrorCode.predefinedCMapNotIdentityHOrIdentityV);

        }

        // Changing the WMode alters the embedded CMap. It is attempted only when a WMode mismatch
        // was reported.
        if (FontProcessor.hasErrorCode(errSet,
            PDFAFontErrorCode.mismatchedCMapWModes) &&
            PDFFontUtils.setWModeInEmbeddedCMap(type0)) {
            if (!handler.wModeUpdatedInType0Font(font)) {
                // failed in fix, so stop processing
                return null;
            }
            FontProcessor.removeErrorCode(errSet,
                PDFAFontErrorCode.mismatchedCMapWModes);
        }
        return errSet;
    }

    /* Check the CIDSet for CID Fonts and add to the error set. The errors could be:
     *      - CIDSet is absent
     *      - CIDSet is not completely defining the glyphs used in the document
     *
     * @param      handler      - callback to process any error if desired. null if no error handling needed
     * @param      charsInUse   - set of all charcodes put to use in this document for this font
     * @param      errSet       - consolidated result for the font
     * @param      type0        - top level Type0 font
     * @param      cidsInUse    - set of all CIDs put to use in this document for this font
     */
    static void checkCidSet(PDFAConversionHandler handler, Set<Integer> charsInUse,
        PDFAErrorSetFont errSet, PDFFontType0 type0,
        HashSet<Integer> cidsInUse) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, PDFCosParseException {

        PDFType0FontEncoding encoding = type0.getEncoding();
        PDFCIDFont cidFont = type0.getDescendantFont();

        // Only subset fonts have their descriptor /Type and CIDSet checked. A non-subset font gets
        // nothing added here.
        if (PDFFontUtils.isSubsetFont(type0)) {
            PDFFontDescriptor pdfFontDescriptor = cidFont.getFontDescriptor();
            if (pdfFontDescriptor != null) {
                PDFCosFontDescriptor fontDescriptor = pdfFontDescriptor.getPDFCosDescriptor();

                if (fontDescriptor != null) {
                    FontProcessor.checkTypeEntry(
                        fontDescriptor.getCosDictionary(), ASName.k_FontDescriptor, 
                        handler, errSet, PDFAFontErrorCode.typeIncorrectInFontDescriptor,
                        PDFAFontErrorCode.typeAbsentInFontDescriptor);
                }

                // Verify if the CID Set covers all cids used and defined in the subset font
                PDFCIDSet cidSet = pdfFontDescriptor.getCIDSet();

                // Collect the CIDs of the charcodes in use
                PDFType0FontEncoding fontEnc = type0.getEncoding();
                if (fontEnc != null) {
                    Iterator iter = charsInUse.iterator();
                    while (iter.hasNext()) {
                        int ch = (Integer)iter.next();
                        // cidsInUse belongs to the caller and is only added to, so CIDs gathered
                        // here stay with the caller. It is filled before the CIDSet check, so the
                        // caller gets the CIDs even when the CIDSet is absent.
                        cidsInUse.add(fontEnc.getCID(ch));
                    }
                }

                // When the CIDSet is absent the stream is never opened, so returning here leaves
                // nothing to close.
                if (cidSet == null) {
                    errSet.addErrorCode(
                        PDFAFontErrorCode.missingOrIncompleteCIDSet);
                    return;
                }

                // The stream opened here is closed in the finally block below. The early return
                // when there is no font engine font also passes through that close.
                InputByteStream cidStream = cidSet.getCosStream().getStreamDecoded();
                boolean hIdentity = PDFFontUtils.isCMapIdentity(encoding);
                try {
                    // Only checked for Identity CMaps or CIDFontType0 descendant fonts
                    if (hIdentity || (type0.getDescendantFont().getSubType() == ASName.k_CIDFontType0)) {
                        // Reading into an array of the stream's length assumes the whole CIDSet
                        // fits in an int-sized array.
                        int cidSetSize = (int)cidStream.length();
                        byte[] cidSetArr = new byte[cidSetSize];
                        cidStream.read(cidSetArr);
                        Font afeFont = type0.getAFEFont();
                        if (afeFont == null) {
                            return;
                        }
                        PDFFontDescription fontDesc = afeFont.getPDFFontDescription();
                        if (fontDesc != null) {
                            HashSet fontCids = new HashSet();

                            int numGlyphs = fontDesc.getNumGlyphs();
                            for (int i = 0; i < numGlyphs; i++) {
                                // Without a ROS the font is not CID-keyed, so the glyph index
                                // itself serves as the CID. Otherwise the glyph's own CID is used.
                                int cid = fontDesc.getROS() == null ? i : fontDesc.getGlyphCid(i);
                                fontCids.add(cid);
                            } 

                            // check against only the used cids
                            Iterator cidIter = cidsInUse.iterator();
                            while (cidIter.hasNext()) {
                                int cid = (Integer)cidIter.next();
                                int offset = cid / 8;

                                // If the CID is beyond the length of the cidset then the cidset
                                // does not have it. So no point in continuing
                                if (offset >= cidSetSize) {
                                    errSet.addErrorCode(
                                        PDFAFontErrorCode.missingOrIncompleteCIDSet);
                                    // One missing CID is enough to report the error, so the
                                    // remaining CIDs are not examined.
                                    break;
                                }

                                byte currByte = cidSetArr[offset];
                                // The CIDSet is a bit string in which the high-order bit of the
                                // first byte stands for CID 0. For CID 10 the byte is 10 / 8 = 1
                                // and the mask is 1 << (7 - 2) = 0x20.
                                byte testByte = (byte)(0x1 << (7 - (cid % 8)));
                                // A clear bit is reported only when the font program defines that
                                // CID. CIDs in use that the font does not contain are not counted
                                // against the CIDSet.
                                if (((currByte & testByte) == 0) && fontCids.contains(new Integer(cid))) {
                                    errSet.addErrorCode(
                                        PDFAFontErrorCode.missingOrIncompleteCIDSet);
                                    break;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    errSet.addErrorCode(
                        PDFAFontErrorCode.pdfGeneralFailure);
                } catch (FontEngineException e) {
                    errSet.addErrorCode(PDFAFontErrorCode.fontDataCorrupt);
                } finally {
                    try {
                        cidStream.close();
                    } catch (IOException e) {
                        errSet.addErrorCode(
                            PDFAFontErrorCode.pdfGeneralFailure);
                    }
                }
            }
        }
    }

    /* Return the error set after fixing the Type 0 font. The errors handled could be:
     *      - Width information mismatch or missing widths array
     *      - CMap not embedded or predefined CMap not Identity-H/V
     *      - WMode mismatch between the CMap dictionary and the embedded CMap
     *      - Embedded font missing in Type0 font
     *      - OpenType font embedding not allowed
     *      - CIDSet missing or incomplete
     *      - CIDToGIDMap missing or invalid
     *
     * @param      font         - the Type0 font
     * @param      state        - font processing state. one of the font processing methods should have updated this
     * @param      handler      - callback to process any error if desired. null if no error handling needed
     * @param      nonSubsetFontBytes - cache of loaded CMap streams by name
     * @param      fontCntxt    - font context used for embedding
     */
    static PDFAErrorSetFont fixType0Font(PDFFontType0 font,
        UnembeddedFontState state, PDFAConversionHandler handler,
        Map<ASName, CosStream> nonSubsetFontBytes,
        FontContext fontCntxt) throws PDFIOException, PDFSecurityException,
        PDFInvalidDocumentException, FontEngineException, PDFInvalidParameterException {

        Subset subset = null;
        boolean isFontEmbedded = false;
        // These one-element arrays carry the embedded flag and the subset back from
        // embedType0Font.
        boolean[] isFontEmbeddedArr = new boolean[1];

        Subset[] subsetArr = new Subset[1];
        if (state == null) {
            return new PDFAErrorSetFont();
        }

        PDFAErrorSetFont errSet = state.getErrorSet();

        if (font == null) {
            return errSet;
        }

        int[] fontCIDsToBeEmbed;
        int[] fontGIDsToBeEmbed;
        try {
            // When a previous state exists, the charcode map it collected is used in place of this
            // state's own map.
            Map charcodeCidGidMap = state.getPrevious() == null ? state.getCharcodeCidGidMap() : state.getPrevious().getCharcodeCidGidMap();
            // Both arrays are sized to the number of charcodes. embedType0Font fills them with the
            // CIDs and GIDs it embeds, and the CIDSet and CIDToGIDMap are later built from them.
            fontCIDsToBeEmbed = new int[charcodeCidGidMap.size()];
            fontGIDsToBeEmbed = new int[charcodeCidGidMap.size()];

            if (!FontProcessorUtils.embedType0Font(state, font, fontCntxt,
                charcodeCidGidMap, fontCIDsToBeEmbed, fontGIDsToBeEmbed, isFontEmbeddedArr, subsetArr)) {
                // If embedding does not go ahead, the error set is returned unchanged and no fix
                // is reported.
                return errSet;
            }

            subset = subsetArr[0];
            isFontEmbedded = isFontEmbeddedArr[0];

            if (FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.mismatchedWidthsInfo)
                || FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.missingOrIncompleteWidthsArray)) {
                // Width errors are removed before the handler is told. A refusal returns null.
                FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.mismatchedWidthsInfo);
                FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.missingOrIncompleteWidthsArray);
                 if (handler != null && !handler.widthsMetricsUpdated(font)) {
                    return null;
                 }
            }
        } catch (IOException ex) {
            throw new PDFInvalidDocumentException(ex);
        }

        if (handler == null) {
            return errSet;
        }

        // Embed the CMap reference if needed and report the fix to the handler
        if ((FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.CMapNotEmbedded) ||
                FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.predefinedCMapNotIdentityHOrIdentityV)) &&
                updateCMapReference(font, nonSubsetFontBytes)) {
            // Here the CMap errors are removed before the handler is asked, unlike the order used
            // in processType0Font.
            FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.CMapNotEmbedded);
            FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.predefinedCMapNotIdentityHOrIdentityV);
            if (!handler.cMapEmbeddedInType0Font(font)) {
                // error claimed to have been fixed but not - so stop processing
                return null;
            }
        }

        if (FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.mismatchedCMapWModes) &&
                PDFFontUtils.setWModeInEmbeddedCMap(font)) {
            FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.mismatchedCMapWModes);
            if (!handler.wModeUpdatedInType0Font(font)) {
                // failed in fix, so stop processing
                return null;
            }
        }

        // The font-embedded, OpenType, CIDSet and CIDToGIDMap fixes are reported only when this
        // call actually embedded the font.
        if (isFontEmbedded) {
            if (FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.fontNotEmbedded)) {
                FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.fontNotEmbedded);
                if (!handler.fontEmbedded(font)) {
                    // error claimed to have been fixed but not - so stop processing
                    return null;
                }
            }

            if (FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.openTypeFontEmbeddingNotAllowed)) {
                FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.openTypeFontEmbeddingNotAllowed);
                if (!handler.openTypeFontReEmbedded(font)) {
                    // failed in fix, so stop processing
                    return null;
                }
            }

            // The CIDSet is built from the same CID array that the CIDToGIDMap uses, so both
            // describe the same embedded subset.
            if (FontProcessorUtils.embedCIDSet(font, state, subset, fontCIDsToBeEmbed)) {
            // flag if fixed
                if (FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.missingOrIncompleteCIDSet)) {
                    FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.missingOrIncompleteCIDSet);
                    if (!handler.CIDSetUpdatedInType0Font(font)) {
                    // failed in fix, so stop processing
                        return null;
                    }
                }
            }

            if(FontProcessorUtils.embedCIDToGIDMap(font, fontCIDsToBeEmbed, fontGIDsToBeEmbed, state)) {
                // flag if fixed
                if (FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.type2CIDFontInvalidCIDToGIDMap)
                        || FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.type2CIDFontMissingCIDToGIDMap)) {
                    FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.type2CIDFontInvalidCIDToGIDMap);
                    FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.type2CIDFontMissingCIDToGIDMap);
                    if (!handler.CIDToGIDMapUpdatedInType0Font(font)) {
                     // failed in fix, so stop processing
                        return null;
                    }
                }
            }
        }

        return errSet;
    }

    /**
     * Embeds the glyphs of a simple font in use as a Type0 font and reports the fixes to the
     * handler. Returns null when the handler refuses a fix.
     */
    static PDFAErrorSetFont fixSimpleFontAsType0(PDFFontSimple font, UnembeddedFontState state,
            PDFAConversionHandler handler, Set<Integer> charsInUse, FontContext fontCntxt)
            throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, FontEngineException, PDFInvalidParameterException {

        Subset subset = null;
        boolean isFontEmbedded = false;
        Font simpleAFE = null;

        if (state == null) {
            return new PDFAErrorSetFont();
        }

        PDFAErrorSetFont errSet = state.getErrorSet();
        simpleAFE = font.getAFEFont();
        if (simpleAFE == null) {
            // no font engine font available
            return errSet;
        }

        PDFFontDescription simpleFD = simpleAFE.getPDFFontDescription();
        if (simpleFD == null) {
            // no font description available
            return errSet;
        }

        HashMap charFidMap = new HashMap();
        Iterator charsInUseIter = charsInUse.iterator();

        while (charsInUseIter.hasNext()) {
            Integer ch = (Integer) charsInUseIter.next();
            int fid = 0;
            try {
                // If any charcode in use has no glyph, the whole conversion is abandoned and the
                // error set is returned as it stands.
                fid = font.charCode2gid(ch);
                charFidMap.put(ch, fid);
            } catch (PDFFontException e) {
                return state.getErrorSet();
            }
        }

        // With no charcodes in use nothing is embedded, and the errors stay as found.
        if (charFidMap.size() > 0) {
            boolean[] isFontEmbeddedArr = new boolean[1];
            Subset[] subsetArr = new Subset[1];
            int[] fontCIDsToBeEmbed = new int[charFidMap.size()];
            int[] fontGIDsToBeEmbed = new int[charFidMap.size()];
            if (!FontProcessorUtils.embedSimpleFontsAsType0Font(state, font, fontCntxt,
                    isFontEmbeddedArr, subsetArr, charsInUse, fontCIDsToBeEmbed, fontGIDsToBeEmbed, charFidMap)) {
                return errSet;
            }

            subset = subsetArr[0];
            isFontEmbedded = isFontEmbeddedArr[0];

            if (handler == null) {
                return errSet;
            }

            if (isFontEmbedded) {
                // The font is rebuilt from the same COS object so that it is seen as Type0. The
                // cast relies on the embedding step having rewritten that dictionary.
                PDFFontType0 type0Font = (PDFFontType0) PDFFontFactory.getInstance(font.getCosObject());

                // flag if fixed
                if (FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.fontNotEmbedded)) {
                    FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.fontNotEmbedded);
                    if (!handler.fontEmbedded(type0Font)) {
                        // failed in fix, so stop processing
                        return null;
                    }
                }

                // These simple-font errors are dropped without a handler callback.
                if (FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.trueTypeEmbeddedFontCouldNotMapGlyph)) {
                    FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.trueTypeEmbeddedFontCouldNotMapGlyph);
                }

                if (FontProcessor.hasErrorCode(errSet, PDFAFontErrorCode.symbolicTrueTypeEncodingNotAllowed)) {
                    FontProcessor.removeErrorCode(errSet, PDFAFontErrorCode.symbolicTrueTypeEncodingNotAllowed);
                }

                // Failures in either step below add fontEmbeddingFailure but do not stop
                // processing, so both steps can report it.
                if (!FontProcessorUtils.embedCIDSet(type0Font, state, subset, fontCIDsToBeEmbed)) {
                    // flag if failed
                    errSet.addErrorCode(PDFAFontErrorCode.fontEmbeddingFailure);
                }

                if (!FontProcessorUtils.embedCIDToGIDMap(type0Font, fontCIDsToBeEmbed, fontGIDsToBeEmbed, state)) {
                    errSet.addErrorCode(PDFAFontErrorCode.fontEmbeddingFailure);
                }
            }
        }

        return errSet;
    }

    /**
     * Helper method to load a CMap stream. Loaded streams are cached by name so that repeated
     * cmap refs within the doc reuse the same stream
     *
     * @param cosDoc       - Cos document for this cmap ref
     * @param cmapName     - CMap name that needs to be loaded
     * @param cmapStreamMap - Reference to the global cmap stream map
     *
     * @return         - cached or newly loaded cmap stream
     */
    private static CosStream loadCMapStream(CosDocument cosDoc, ASName cmapName,
        Map<ASName, CosStream> cmapStreamMap) throws PDFIOException, PDFSecurityException,
        PDFInvalidDocumentException {
         // The cache map belongs to the caller and is shared across fonts. Each CMap name is
         // loaded at most once, and every font that uses that name receives the same stream
         // object.
         if (cmapStreamMap.containsKey(cmapName)) {
             return cmapStreamMap.get(cmapName);
         } else {
             CosStream cmapStr = PDFCMap.getCMapObjectForName(cmapName.asString()).getCMapStream(cosDoc, true);

             cmapStreamMap.put(cmapName, cmapStr);
             return cmapStr;
         }
    }

    /* Update the encoding for a Type0 font so that named CMaps are replaced by embedded CMap streams
     * 
     * @param cmapStreamMap  - Reference to the global cmap stream map
     * @param type0          - Type0 font to be fixed
     *
     * @return               - true if update done
     */
    private static boolean updateCMapReference(PDFFontType0 type0, Map<ASName, CosStream> cmapStreamMap)
        throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        PDFType0FontEncoding fontEnc = type0.getEncoding();
        CosDocument cosDoc = type0.getCosObject().getDocument();

        // With no encoding this reports success, so callers drop the CMap errors and notify the
        // handler.
        if (fontEnc == null) {
            // nothing to do
            return true;
        }

        // Type 7 is a stream, so this branch handles an embedded CMap. A predefined CMap and a
        // non-predefined encoding that is not a stream both take the else branch.
        if (!fontEnc.isPredefinedCMap() && fontEnc.getCosObject().getType() == CosObject.t_Stream) {
            // embedded cmap may have a usecmap given by name. Replace the name by the embedded stream
            PDFType0FontEncoding userCMap = fontEnc.getUseCMap();
            if (userCMap != null && userCMap.getCosObject().getType() != CosObject.t_Stream) {
                ASName userCMapName = userCMap.getCMapName();
                // An Identity usecmap stays referenced by name. Returning false leaves the
                // caller's CMap errors in place.
                if (userCMapName == ASName.k_Identity_H || userCMapName == ASName.k_Identity_V) {
                    // not an error
                    return false;
                }

                // The embedded CMap now points at a stream in place of the named usecmap. The
                // stream comes from the shared cache.
                fontEnc.getCosStream().put(ASName.k_UseCMap, loadCMapStream(cosDoc, userCMapName, cmapStreamMap));
                return true;
            }
        } else {
            // named cmap. Embed it
            ASName encoding = fontEnc.getCMapName();
            if (encoding == ASName.k_Identity_H || encoding == ASName.k_Identity_V) {
                return false;
            }
             CosStream cmapStream = loadCMapStream(cosDoc, encoding, cmapStreamMap);
             // The font's /Encoding name is replaced by the stream, and then the stream's WMode is
             // made to agree. The result reports only that WMode step, even though the encoding
             // has already been replaced.
             type0.getCosDictionary().put(ASName.k_Encoding, cmapStream);
             return PDFFontUtils.setWModeInEmbeddedCMap(type0);
        }

        // Reached when an embedded CMap has no usecmap or its usecmap is already a stream. Nothing
        // is changed.
        return false;
    }
}
