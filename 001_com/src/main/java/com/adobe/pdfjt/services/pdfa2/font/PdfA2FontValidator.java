/*
 * Checks the fonts used in a document against PDF/A-2 glyph rules. collectCharCodes turns the
 * strings shown in a font into a set of integer character codes. The three FontErrorInfo checks
 * (checkSimpleFontCodes, mapCharNamesToGlyphs and checkType0CidGidMap) read the codes stored in a
 * FontErrorInfo and fill collections supplied by the caller. Each of them returns null when
 * nothing is wrong, and most of their successful paths clear those codes with setCharCodes(null),
 * so a second call on the same FontErrorInfo finds no codes and reports an embedding failure.
 * checkFontGlyphs takes a code set directly and gathers notdef, missing-glyph and width errors
 * into an error set.
 */
package com.adobe.pdfjt.services.pdfa2.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.InvalidFontException;
import com.adobe.fontengine.font.UnsupportedFontException;
import com.adobe.fontengine.font.opentype.Cmap;
import com.adobe.fontengine.font.opentype.OpenTypeFont;
import com.adobe.fontengine.font.type1.Type1Font;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.graphics.font.PDFCIDFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontDescriptor;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontSimple;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType0;
import com.adobe.pdfjt.pdf.graphics.font.PDFFontType3;
import com.adobe.pdfjt.pdf.graphics.font.PDFSimpleFontEncoding;
import com.adobe.pdfjt.pdf.graphics.font.impl.PDFFontUtils;
import com.adobe.pdfjt.services.pdfa.common.TrueTypeCmapSelector;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractFontErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorEmbeddedFontMissingGlyphs;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorEmbeddingFailedFontNotInFontSet;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorEmbeddingFailedGlyphError;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorEmbeddingFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorFontDataCorrupt;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorMismatchedWidthsInfo;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorNotDefGlyphUsed;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2FontErrorTrueTypeEmbeddedFontCouldNotMapGlyph;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Package-private holder of static checks with no fields. Any shared state lives in the
 * FontErrorInfo and in the sets and map passed in by callers.
 */
class PdfA2FontValidator {
    /**
     * Decodes each string through the font's getCharCodes. Each decoded entry is a list whose
     * first element holds that code's bytes, and those bytes are packed into one Integer. Returns
     * null when the font or list is null, which differs from an empty set.
     */
    static HashSet<Integer> collectCharCodes(PDFFont pdfFont, List list) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (pdfFont != null && list != null) {
            HashSet<Integer> hashSet = new HashSet<>();
            Iterator iterator = list.iterator();

            while (true) {
                ASString stringObj;
                // Null strings in the list are skipped, and the method returns from here once the
                // list is exhausted.
                do {
                    if (!iterator.hasNext()) {
                        return hashSet;
                    }

                    stringObj = (ASString) iterator.next();
                } while (stringObj == null);

                List list1 = null;

                try {
                    list1 = pdfFont.getCharCodes(stringObj.getBytes(), false);
                } catch (MissingResourceException missingResourceException) {
                    return hashSet;
                } catch (PDFInvalidDocumentException pdfInvalidDocumentException) {
                    // Only an invalid-document error caused by a missing resource is handled this
                    // way. Any other invalid-document error propagates to the caller.
                    if (pdfInvalidDocumentException.getCause() instanceof MissingResourceException) {
                        return hashSet;
                    }

                    throw pdfInvalidDocumentException;
                }

                Iterator iterator1 = list1.iterator();

                while (iterator1.hasNext()) {
                    List list2 = (List) iterator1.next();
                    // Only the first element of each decoded entry is read. Any further elements
                    // are ignored here.
                    byte[] bytes = (byte[]) list2.get(0);
                    Integer charCode = 0;

                    // big-endian combination of the code bytes
                    for (int i = 0; i < bytes.length; ++i) {
                        if (i > 0) {
                            charCode = charCode << 8;
                        }

                        // The & 255 keeps a negative Java byte from sign-extending. For bytes 0x81
                        // 0x40 the code becomes 0x81, then 0x8100 | 0x40 = 33088. Without the
                        // mask, 0x81 would be -127 and would set every high bit.
                        charCode = charCode | bytes[i] & 255;
                    }

                    if (!hashSet.contains(charCode)) {
                        hashSet.add(charCode);
                    }
                }
            }
        }

        return null;
    }

    /**
     * For a simple font whose embedded data is OpenType without CFF outlines, picks a cmap and
     * records it in fontErrorInfo. It then maps each stored code to a code point, added to set. A
     * code with no code point instead adds its glyph name from the encoding to set1. Returns null
     * for success or when nothing is checked, and an error code otherwise. set and set1 must be
     * non-null once codes are processed.
     */
    static PDFA2AbstractFontErrorCode checkSimpleFontCodes(PDFFontSimple pdfFontSimple, FontErrorInfo fontErrorInfo, Set<Integer> set, Set<String> set1) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (pdfFontSimple == null) {
            // With no font there is no object number to report, so 0, 0 is used.
            return new PDFA2FontErrorEmbeddingFailure(0, 0);
        } else if (fontErrorInfo == null) {
            return new PDFA2FontErrorEmbeddingFailure(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
        } else {
            try {
                // A null engine font means the font could not be built, which is reported as not
                // in the font set. A null PDF font description or null font data is reported as
                // corrupt data.
                Object windowsCmapFromTTFont = pdfFontSimple.getAFEFont();
                if (windowsCmapFromTTFont == null) {
                    return new PDFA2FontErrorEmbeddingFailedFontNotInFontSet(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
                } else if (((Font) windowsCmapFromTTFont).getPDFFontDescription() == null) {
                    return new PDFA2FontErrorFontDataCorrupt(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
                } else {
                    Object afeFontData = pdfFontSimple.getAFEFontData();
                    if (afeFontData == null) {
                        return new PDFA2FontErrorFontDataCorrupt(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
                    } else {
                        PDFFontDescriptor fontDescriptor = pdfFontSimple.getFontDescriptor();
                        boolean isSymbolic = false;
                        if (fontDescriptor != null) {
                            // The symbolic flag decides which Windows cmap is preferred below.
                            // Without a descriptor the font is treated as non-symbolic.
                            isSymbolic = (fontDescriptor.getFlags() & PDFFontDescriptor.kSymbolic) != 0;
                        }

                        int platformID = -1;
                        int platformSpecificID = -1;
                        FontData unwrapFontData = PDFFontUtils.unwrapFontData((FontData) afeFontData);
                        Object emptyStringSet;
                        // Font data that is not OpenType after unwrapping skips every check; it
                        // reaches the final else, which clears the codes and returns null.
                        if (unwrapFontData instanceof OpenTypeFont) {
                            // OpenType fonts with CFF outlines are not checked here either; the
                            // codes are cleared and no error is returned.
                            if (((OpenTypeFont) unwrapFontData).getCFFFont() != null) {
                                fontErrorInfo.setCharCodes(null);
                                return null;
                            }

                            Cmap cMapTable = ((OpenTypeFont) unwrapFontData).cmap;
                            if (cMapTable != null) {
                                TrueTypeCmapSelector cmapSelector = new TrueTypeCmapSelector();
                                cMapTable.enumerateCmaps(cmapSelector);
                                // Preference order: (3,0) for symbolic fonts, (3,1) for
                                // non-symbolic ones, then (1,0), then the first cmap enumerated.
                                // For example, a symbolic font holding only (3,1) and (1,0) gets
                                // (1,0). A font with no cmaps fails if symbolic; otherwise it
                                // keeps -1, -1.
                                if (isSymbolic && cmapSelector.threeZeroExists()) {
                                    platformID = 3;
                                    platformSpecificID = 0;
                                } else if (!isSymbolic && cmapSelector.threeOneExists()) {
                                    platformID = 3;
                                    platformSpecificID = 1;
                                } else if (cmapSelector.oneZeroExists()) {
                                    platformID = 1;
                                    platformSpecificID = 0;
                                } else if (cmapSelector.getCmapCount() > 0) {
                                    platformID = cmapSelector.getfirstPlatformID();
                                    platformSpecificID = cmapSelector.getfirstPlatformSpecificID();
                                } else if (isSymbolic) {
                                    fontErrorInfo.setCharCodes(null);
                                    return new PDFA2FontErrorEmbeddingFailure(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
                                }

                                // The platform IDs are stored only when a cmap table exists.
                                // Without one the stored IDs are left unchanged.
                                fontErrorInfo.setPlatformID(platformID);
                                fontErrorInfo.setPlatformSpecificID(platformSpecificID);
                            }

                            // Null codes are reported as an embedding failure. This also happens
                            // on a repeat call, because success clears the codes.
                            emptyStringSet = fontErrorInfo.getCharCodes();
                            if (emptyStringSet == null) {
                                return new PDFA2FontErrorEmbeddingFailure(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
                            } else {
                                Iterator iterator = ((Set) emptyStringSet).iterator();
                                PDFSimpleFontEncoding encoding = pdfFontSimple.getEncoding();

                                while (iterator.hasNext()) {
                                    int charCode = (Integer) iterator.next();
                                    int codepoint = pdfFontSimple.charCode2CodePoint(charCode);
                                    // A code point of 0 means the code has no code point. A
                                    // symbolic font fails at once. A non-symbolic font falls back
                                    // to the encoding's glyph name, and with no encoding the code
                                    // is dropped silently.
                                    if (codepoint != 0) {
                                        set.add(codepoint);
                                    } else {
                                        if (isSymbolic) {
                                            fontErrorInfo.setCharCodes(null);
                                            return new PDFA2FontErrorEmbeddingFailure(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
                                        }

                                        if (encoding != null) {
                                            set1.add(encoding.getGlyphName(charCode));
                                        }
                                    }
                                }

                                // Returns null only after every code has been handled.
                                fontErrorInfo.setCharCodes(null);
                                return null;
                            }
                        } else {
                            fontErrorInfo.setCharCodes(null);
                            return null;
                        }
                    }
                }
            } catch (FontEngineException fontEngineException) {
                return new PDFA2FontErrorFontDataCorrupt(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
            }
        }
    }

    /**
     * Builds a map from each stored code to its glyph name. It stops at the first code whose name
     * is null or .notdef, or, for Type 1 data, whose glyph ID is not positive. Only on full
     * success is the map stored in fontErrorInfo and the codes cleared. The set argument may be
     * null, in which case names are not collected.
     */
    static PDFA2AbstractFontErrorCode mapCharNamesToGlyphs(PDFFontSimple pdfFontSimple, FontErrorInfo fontErrorInfo, Set<String> set) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (pdfFontSimple == null) {
            return new PDFA2FontErrorEmbeddingFailure(0, 0);
        } else if (fontErrorInfo == null) {
            return new PDFA2FontErrorEmbeddingFailure(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
        } else {
            Object charCodes = fontErrorInfo.getCharCodes();
            if (charCodes == null) {
                return new PDFA2FontErrorEmbeddingFailure(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
            } else {
                Iterator iterator = ((Set) charCodes).iterator();
                // A LinkedHashMap keeps the codes in the order the stored set's iterator returned
                // them.
                Map linkedHashMap = new LinkedHashMap();

                FontData unwrapFontData;
                while (iterator.hasNext()) {
                    Integer intObj = (Integer) iterator.next();
                    int charCode = intObj;
                    String glyphName = null;

                    try {
                        glyphName = pdfFontSimple.charCode2glyphName(charCode);
                    } catch (PDFFontException pdfFontException) {
                        // A font error while naming any single code fails the whole font.
                        return new PDFA2FontErrorEmbeddingFailure(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
                    }

                    if (glyphName == null || glyphName.equals(".notdef")) {
                        return new PDFA2FontErrorEmbeddingFailedGlyphError(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
                    }

                    FontData afeFontData = pdfFontSimple.getAFEFontData();

                    try {
                        // Unwrap failures become an unchecked PDFRuntimeException rather than an
                        // error code, so they reach the caller as an exception.
                        unwrapFontData = PDFFontUtils.unwrapFontData(afeFontData);
                    } catch (UnsupportedFontException | InvalidFontException cause) {
                        throw new PDFRuntimeException("Problem unwrapping ADF FontData", cause);
                    }

                    // Glyph ID 0 is .notdef in Type 1 fonts, so any ID of 0 or below counts as a
                    // glyph error. Font data of other kinds skips this test.
                    if (unwrapFontData != null && unwrapFontData instanceof Type1Font && ((Type1Font) unwrapFontData).charCode2gid(charCode) <= 0) {
                        return new PDFA2FontErrorEmbeddingFailedGlyphError(pdfFontSimple.getCosObject().getObjNum(), pdfFontSimple.getCosObject().getObjGen());
                    }

                    linkedHashMap.put(intObj, glyphName);
                    if (set != null) {
                        set.add(glyphName);
                    }
                }

                // The early returns above leave the codes in place and store no map.
                fontErrorInfo.setCharNamesMap(linkedHashMap);
                fontErrorInfo.setCharCodes(null);
                return null;
            }
        }
    }

    /**
     * For each stored code, computes a {CID, GID} pair and checks it against map, which the caller
     * owns and which is keyed by code. The map can be shared across calls for the same font. It
     * fails if a known code now gives a different pair, or if a new code shares a CID already in
     * the map but with a different GID. New pairs are added as they pass, so entries stay in the
     * map even when a later code fails.
     */
    static PDFA2AbstractFontErrorCode checkType0CidGidMap(PDFFontType0 pdfFontType0, FontErrorInfo fontErrorInfo, Map<Integer, int[]> map) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (pdfFontType0 == null) {
            return new PDFA2FontErrorEmbeddingFailure(0, 0);
        } else if (fontErrorInfo == null) {
            return new PDFA2FontErrorEmbeddingFailure(pdfFontType0.getCosObject().getObjNum(), pdfFontType0.getCosObject().getObjGen());
        } else {
            Object charCodes = fontErrorInfo.getCharCodes();
            if (charCodes != null && !((Set) charCodes).isEmpty()) {
                Iterator iterator = ((Set) charCodes).iterator();

                try {
                    while (iterator.hasNext()) {
                        // array[0] is the CID from the font's encoding and array[1] is the glyph
                        // ID.
                        int[] array = new int[2];
                        Integer intObj = (Integer) iterator.next();
                        int charCode = intObj;
                        array[0] = pdfFontType0.getEncoding().getCID(charCode);
                        array[1] = pdfFontType0.charCode2gid(charCode);
                        if (map.get(intObj) != null) {
                            int[] array1 = map.get(intObj);
                            // Example: if the map holds 5 -> {10, 20} and code 5 now yields {10,
                            // 21}, a glyph error is returned.
                            if (array1[0] != array[0] || array1[1] != array[1]) {
                                return new PDFA2FontErrorEmbeddingFailedGlyphError(pdfFontType0.getCosObject().getObjNum(), pdfFontType0.getCosObject().getObjGen());
                            }
                        } else {
                            Iterator iterator1 = map.keySet().iterator();

                            // the same CID must not be mapped to a different GID
                            while (iterator1.hasNext()) {
                                // Every entry is scanned for each new code, so the cost grows with
                                // the size of the map. Example: with 5 -> {10, 20} stored, a new
                                // code 7 yielding {10, 21} fails, while {10, 20} is added.
                                int[] array2 = map.get(iterator1.next());
                                if (array2[0] == array[0] && array2[1] != array[1]) {
                                    return new PDFA2FontErrorEmbeddingFailedGlyphError(pdfFontType0.getCosObject().getObjNum(), pdfFontType0.getCosObject().getObjGen());
                                }
                            }

                            map.put(intObj, array);
                        }
                    }

                    fontErrorInfo.setCharCodes(null);
                    return null;
                } catch (PDFFontException pdfFontException) {
                    return new PDFA2FontErrorFontDataCorrupt(pdfFontType0.getCosObject().getObjNum(), pdfFontType0.getCosObject().getObjGen());
                }
            } else {
                // A null or empty code set is an embedding failure here, whereas checkFontGlyphs
                // accepts a null set.
                return new PDFA2FontErrorEmbeddingFailure(pdfFontType0.getCosObject().getObjNum(), pdfFontType0.getCosObject().getObjGen());
            }
        }
    }

    /**
     * Returns null for a null font or a Type 3 font, and otherwise an error set. For each code it
     * records notdef use, a missing glyph judged by font kind, and a width differing from the font
     * program. It returns early once both a missing glyph and a width mismatch have been seen, so
     * later codes are not checked.
     */
    static PDFA2ErrorSet<PDFA2AbstractFontErrorCode> checkFontGlyphs(PDFFont pdfFont, HashSet<Integer> hashSet) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (pdfFont == null) {
            return null;
        } else if (pdfFont instanceof PDFFontType3) {
            return null;
        } else {
            int objNum = pdfFont.getCosObject().getObjNum();
            int objGen = pdfFont.getCosObject().getObjGen();
            PDFA2ErrorSet<PDFA2AbstractFontErrorCode> errorCodes = new PDFA2ErrorSet<>();
            boolean widthMismatch = false;
            FontData fontData = null;
            Font pdfFontAfeFont = null;

            try {
                pdfFontAfeFont = pdfFont.getAFEFont();
                if (pdfFontAfeFont != null) {
                    // The engine font is assumed to be a FontImpl so that its raw data can be
                    // read.
                    fontData = ((FontImpl) pdfFontAfeFont).getFontData();
                }
            } catch (FontEngineException fontEngineException) {
                errorCodes.addErrorCode(new PDFA2FontErrorFontDataCorrupt(objNum, objGen));
            }

            if (pdfFontAfeFont != null && fontData != null) {
                // A null code set means nothing to check, so an empty error set is returned.
                if (hashSet == null) {
                    return errorCodes;
                } else {
                    Iterator iterator = hashSet.iterator();

                    try {
                        while (iterator.hasNext()) {
                            int charCode = (Integer) iterator.next();
                            int charCodeGid = pdfFont.charCode2gid(charCode);
                            boolean glyphMissing = false;
                            // Notdef use is recorded independently of the missing-glyph test
                            // below.
                            if (PDFFontUtils.isGlyphNotDef(pdfFont, charCode)) {
                                errorCodes.addErrorCode(new PDFA2FontErrorNotDefGlyphUsed(objNum, objGen));
                            }

                            boolean widthDiffers;
                            PDFFontSimple pdfFontSimple = pdfFont instanceof PDFFontSimple ? (PDFFontSimple) pdfFont : null;
                            PDFFontType0 pdfFontType0 = pdfFont instanceof PDFFontType0 ? (PDFFontType0) pdfFont : null;
                            // For Identity-encoded Type 0 fonts, GID 0 is allowed; only a negative
                            // GID counts as missing.
                            if (pdfFontType0 != null && PDFFontUtils.isCMapIdentity(pdfFontType0.getEncoding())) {
                                glyphMissing = charCodeGid < 0;
                            } else {
                                widthDiffers = false;
                                if (pdfFontSimple != null) {
                                    // Simple fonts accept GID 0 only when the code's glyph name is
                                    // .notdef. For example, a code named A that maps to GID 0 is
                                    // missing.
                                    if (".notdef".equals(pdfFontSimple.charCode2glyphName(charCode))) {
                                        glyphMissing = charCodeGid < 0;
                                    } else {
                                        glyphMissing = charCodeGid <= 0;
                                    }

                                    // In TrueType fonts with WinAnsi encoding, control codes below
                                    // 32 (for example 9) with no glyph get their own error. That
                                    // error then suppresses the generic missing-glyph error.
                                    if (charCodeGid <= 0 && pdfFontSimple.getSubtype() == ASName.k_TrueType && pdfFontSimple.getEncoding() != null && pdfFontSimple.getEncoding().isWinAnsiEncoding() && charCode < 32) {
                                        glyphMissing = true;
                                        errorCodes.addErrorCode(new PDFA2FontErrorTrueTypeEmbeddedFontCouldNotMapGlyph(objNum, objGen));
                                    }
                                } else if (pdfFont instanceof PDFFontType0) {
                                    // For other Type 0 encodings, GID 0 counts as missing except
                                    // in the embedded CIDFontType2 case tested below. The
                                    // unwrapped data replaces fontData for later codes.
                                    if (charCodeGid == 0) {
                                        glyphMissing = true;
                                        fontData = PDFFontUtils.unwrapFontData(fontData);
                                        if (fontData instanceof OpenTypeFont) {
                                            PDFCIDFont descendantFont = pdfFontType0.getDescendantFont();
                                            // an embedded TrueType CID font whose CID really maps to GID 0 is not missing a glyph
                                            if (descendantFont.getSubType() == ASName.k_CIDFontType2 && descendantFont.getFontDescriptor() != null && descendantFont.getFontDescriptor().containsEmbeddedFont() && descendantFont.cid2gid(pdfFontType0.getEncoding().getCID(charCode)) == 0) {
                                                glyphMissing = false;
                                            }
                                        }
                                    } else {
                                        glyphMissing = charCodeGid < 0;
                                    }
                                }
                            }

                            // The could-not-map check looks at the whole error set, so once any
                            // code has added that error, missing glyphs for later codes add
                            // nothing.
                            if (glyphMissing) {
                                if (errorCodes.errorCodeSet(PDFA2FontErrorTrueTypeEmbeddedFontCouldNotMapGlyph.class)) {
                                    glyphMissing = true;
                                } else {
                                    errorCodes.addErrorCode(new PDFA2FontErrorEmbeddedFontMissingGlyphs(objNum, objGen));
                                }

                                // widthMismatch may have been set by an earlier code, so the two
                                // failures need not come from the same code.
                                if (glyphMissing && widthMismatch) {
                                    return errorCodes;
                                }
                            }

                            // Simple fonts fall back to the descriptor's MissingWidth and Type 0
                            // fonts use their own widths. Fonts of any other kind are compared
                            // using width 0.
                            double pdfWidth = 0.0D;
                            if (pdfFontSimple != null) {
                                pdfWidth = pdfFontSimple.getGlyphWidthDefaultMissingWidth(charCode);
                            }

                            if (pdfFontType0 != null) {
                                pdfWidth = pdfFontType0.getGlyphWidth(charCode);
                            }

                            // The font program's advance is looked up by glyph ID. Differences up
                            // to one unit are tolerated: a PDF width of 500 against 500.8 passes,
                            // while 502 fails.
                            double width = pdfFontAfeFont.getPDFFontDescription().getAdvance(charCodeGid);
                            widthDiffers = Math.abs(pdfWidth - width) > 1.0D;
                            if (widthDiffers) {
                                errorCodes.addErrorCode(new PDFA2FontErrorMismatchedWidthsInfo(objNum, objGen));
                                widthMismatch = true;
                                if (glyphMissing && widthMismatch) {
                                    return errorCodes;
                                }
                            }
                        }

                        return errorCodes;
                    } catch (FontEngineException fontEngineException) {
                        errorCodes.addErrorCode(new PDFA2FontErrorFontDataCorrupt(objNum, objGen));
                    } catch (PDFFontException pdfFontException) {
                        errorCodes.addErrorCode(new PDFA2FontErrorPDFGeneralFailure(objNum, objGen));
                    }

                    return errorCodes;
                }
            } else {
                // Reached when the engine font or its data could not be obtained.
                errorCodes.addErrorCode(new PDFA2FontErrorFontDataCorrupt(objNum, objGen));
                return errorCodes;
            }
        }
    }
}
