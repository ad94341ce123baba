/*
 * Checks the characters a PDF font is used for during PDF/A conversion. collectCharCodes turns
 * shown strings into a set of integer char codes. mapCharCodesToCodePoints, collectGlyphNames and
 * checkCidConsistency read the pending char codes held in an UnembeddedFontState, fill sets or a
 * map that the caller passes in, and clear those codes when they succeed. checkFontGlyphs tests
 * each code against the font program for missing glyphs and width mismatches, and for subset fonts
 * may embed a CharSet or CIDSet after the conversion handler agrees. Font-engine failures come
 * back as error codes rather than exceptions.
 */
package com.adobe.pdfjt.services.pdfa.font;

import com.adobe.fontengine.FontEngineException;
import com.adobe.fontengine.font.Font;
import com.adobe.fontengine.font.FontData;
import com.adobe.fontengine.font.FontImpl;
import com.adobe.fontengine.font.opentype.Cmap;
import com.adobe.fontengine.font.opentype.OpenTypeFont;
import com.adobe.fontengine.font.type1.Type1Font;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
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
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetFont;
import com.adobe.pdfjt.services.pdfa.common.FontProcessorUtils;
import com.adobe.pdfjt.services.pdfa.common.TrueTypeCmapSelector;
import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAFontErrorCode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FontCharSetChecks {
    /**
     * Returns null when the font or the list is null, and skips null strings. The font splits each
     * string's bytes into codes, and the first element of each returned entry is that code's byte
     * array; repeated codes collapse into one set entry.
     */
    static HashSet<Integer> collectCharCodes(final PDFFont font, final List strings) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (font != null && strings != null) {
            final HashSet<Integer> set = new HashSet<Integer>();
            for (final ASString s : (List<ASString>) strings) {
                if (s != null) {
                    final List allCharCodes = font.getCharCodes(s.getBytes(), false);
                    for (final List list : (List<List>) allCharCodes) {
                        final byte[] array = (byte[]) list.get(0);
                        // The code bytes are combined big-endian into one integer.
                        int n = 0;
                        for (int i = 0; i < array.length; ++i) {
                            if (i > 0) {
                                n <<= 8;
                            }
                            // The mask keeps a byte such as 0xE9 at 233 rather than -23. Example:
                            // bytes 0x01 0x2C give 0x012C, which is 300. Codes longer than four
                            // bytes lose their leading bytes as they shift out of the int.
                            n |= (array[i] & 0xFF);
                        }
                        final Integer charCode = n;
                        if (!set.contains(charCode)) {
                            set.add(charCode);
                        }
                    }
                }
            }
            return set;
        }
        return null;
    }
    
    /**
     * Acts only when the font data is OpenType without CFF outlines: it picks a cmap subtable,
     * records its IDs in the state, then turns each pending char code into a code point added to
     * set. A code with no code point adds its encoding glyph name to set2 in a nonsymbolic font
     * and fails the whole call in a symbolic one. For any other font data nothing is collected,
     * but the codes are still cleared and null is returned.
     */
    static PDFAErrorCode mapCharCodesToCodePoints(final PDFFontSimple pdfFontSimple, final UnembeddedFontState unembeddedFontState, final Set<Integer> set, final Set set2) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (pdfFontSimple == null || unembeddedFontState == null) {
            return PDFAFontErrorCode.fontEmbeddingFailure;
        }
        try {
            final Font afeFont = pdfFontSimple.getAFEFont();
            if (afeFont == null) {
                return PDFAFontErrorCode.fontEmbeddingFailedFontNotInFontSet;
            }
            if (afeFont.getPDFFontDescription() == null) {
                return PDFAFontErrorCode.fontDataCorrupt;
            }
            final FontData afeFontData = pdfFontSimple.getAFEFontData();
            if (afeFontData == null) {
                return PDFAFontErrorCode.fontDataCorrupt;
            }
            final PDFFontDescriptor fontDescriptor = pdfFontSimple.getFontDescriptor();
            // A missing descriptor counts as nonsymbolic.
            int symbolic = 0;
            if (fontDescriptor != null && (fontDescriptor.getFlags() & PDFFontDescriptor.kSymbolic) != 0x0) {
                symbolic = 1;
            }
            // threeZeroExists ends up holding the chosen platform ID and platformSpecificId its
            // encoding ID; both are stored only when a cmap table exists, and stay -1 if no
            // subtable matches.
            int threeZeroExists = -1;
            int platformSpecificId = -1;
            if (afeFontData instanceof OpenTypeFont && ((OpenTypeFont)afeFontData).getCFFFont() == null) {
                final Cmap cmap = ((OpenTypeFont)afeFontData).cmap;
                if (cmap != null) {
                    final TrueTypeCmapSelector trueTypeCmapSelector = new TrueTypeCmapSelector();
                    cmap.enumerateCmaps(trueTypeCmapSelector);
                    // Order of preference: (3,0) for symbolic fonts, (3,1) for nonsymbolic ones,
                    // then (1,0), then the first IDs the selector recorded. A symbolic font with
                    // no subtable at all fails and drops its codes; a nonsymbolic one stores -1
                    // and -1.
                    if (symbolic != 0 && trueTypeCmapSelector.threeZeroExists()) {
                        threeZeroExists = 3;
                        platformSpecificId = 0;
                    }
                    else if (symbolic == 0 && trueTypeCmapSelector.threeOneExists()) {
                        threeZeroExists = 3;
                        platformSpecificId = 1;
                    }
                    else if (trueTypeCmapSelector.oneZeroExists()) {
                        threeZeroExists = 1;
                        platformSpecificId = 0;
                    }
                    else if (trueTypeCmapSelector.getCmapCount() > 0) {
                        threeZeroExists = trueTypeCmapSelector.getfirstPlatformID();
                        platformSpecificId = trueTypeCmapSelector.getfirstPlatformSpecificID();
                    }
                    else if (symbolic != 0) {
                        unembeddedFontState.setCharCodes(null);
                        return PDFAFontErrorCode.fontEmbeddingFailure;
                    }
                    unembeddedFontState.setPlatformID(threeZeroExists);
                    unembeddedFontState.setPlatformSpecificID(platformSpecificId);
                }
                // Reached even when the cmap table is absent; null means no codes are pending,
                // which counts as failure.
                final Set charCodes = unembeddedFontState.getCharCodes();
                if (charCodes == null) {
                    return PDFAFontErrorCode.fontEmbeddingFailure;
                }
                final Iterator<Integer> iterator = charCodes.iterator();
                final PDFSimpleFontEncoding encoding = pdfFontSimple.getEncoding();
                while (iterator.hasNext()) {
                    final int intValue = iterator.next();
                    final int charCode2CodePoint = pdfFontSimple.charCode2CodePoint(intValue);
                    // A result of 0 is treated as no code point. Example: in a nonsymbolic font,
                    // code 200 with no code point adds encoding.getGlyphName(200) to set2, or
                    // nothing if there is no encoding.
                    if (charCode2CodePoint != 0) {
                        set.add(charCode2CodePoint);
                    }
                    else {
                        if (symbolic != 0) {
                            unembeddedFontState.setCharCodes(null);
                            return PDFAFontErrorCode.fontEmbeddingFailure;
                        }
                        if (encoding == null) {
                            continue;
                        }
                        set2.add(encoding.getGlyphName(intValue));
                    }
                }
            }
        }
        catch (FontEngineException ex) {
            // The pending codes stay in the state on this path.
            return PDFAFontErrorCode.fontDataCorrupt;
        }
        // Clearing marks the codes as consumed by this step.
        unembeddedFontState.setCharCodes(null);
        return null;
    }
    
    /**
     * Stops at the first code that fails and returns its error without storing the map or clearing
     * the codes. A null or .notdef glyph name is a glyph error, and for Type1 font data so is a
     * GID of 0 or less. On success the state gets a code-to-name map in the char-code set's
     * iteration order, and set, when not null, gets every name.
     */
    static PDFAErrorCode collectGlyphNames(final PDFFontSimple pdfFontSimple, final UnembeddedFontState unembeddedFontState, final Set set) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (pdfFontSimple == null || unembeddedFontState == null) {
            return PDFAFontErrorCode.fontEmbeddingFailure;
        }
        final Set charCodes = unembeddedFontState.getCharCodes();
        if (charCodes == null) {
            return PDFAFontErrorCode.fontEmbeddingFailure;
        }
        final Iterator<Integer> iterator = charCodes.iterator();
        final Map chartNamesMap = new LinkedHashMap();
        while (iterator.hasNext()) {
            final Integer charCode = iterator.next();
            final int intValue = charCode;
            String charCode2glyphName = null;
            try {
                charCode2glyphName = pdfFontSimple.charCode2glyphName(intValue);
            }
            catch (PDFFontException ex) {
                return PDFAFontErrorCode.fontEmbeddingFailure;
            }
            if (charCode2glyphName == null || charCode2glyphName.equals(".notdef")) {
                return PDFAFontErrorCode.fontEmbeddingFailedGlyphError;
            }
            final FontData afeFontData = pdfFontSimple.getAFEFontData();
            if (afeFontData != null && afeFontData instanceof Type1Font && ((Type1Font)afeFontData).charCode2gid(intValue) <= 0) {
                return PDFAFontErrorCode.fontEmbeddingFailedGlyphError;
            }
            chartNamesMap.put(charCode, charCode2glyphName);
            if (set != null) {
                set.add(charCode2glyphName);
            }
        }
        unembeddedFontState.setCharNamesMap(chartNamesMap);
        unembeddedFontState.setCharCodes(null);
        return null;
    }
    
    /**
     * The caller's map must not be null; it keeps each char code's CID and GID and may already
     * hold entries from earlier calls. A code already in the map must give the same pair again,
     * and a new code must not share a CID with a stored entry that has a different GID. Example:
     * with 5 mapped to {10, 20}, a new code 7 giving {10, 21} fails, while {10, 20} is added. Each
     * new code scans the whole map.
     */
    static PDFAErrorCode checkCidConsistency(final PDFFontType0 pdfFontType0, final UnembeddedFontState unembeddedFontState, final Map<Integer, int[]> map) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (pdfFontType0 == null || unembeddedFontState == null) {
            return PDFAFontErrorCode.fontEmbeddingFailure;
        }
        final Set charCodes = unembeddedFontState.getCharCodes();
        // An empty set fails here, unlike collectGlyphNames, which accepts one.
        if (charCodes == null || charCodes.isEmpty()) {
            return PDFAFontErrorCode.fontEmbeddingFailure;
        }
        final Iterator<Integer> iterator = charCodes.iterator();
        try {
            while (iterator.hasNext()) {
                // CID and GID of the current char code
                final int[] ids = new int[2];
                final Integer charCode = iterator.next();
                final int intValue = charCode;
                ids[0] = pdfFontType0.getEncoding().getCID(intValue);
                ids[1] = pdfFontType0.charCode2gid(intValue);
                if (map.get(charCode) != null) {
                    final int[] existing = map.get(charCode);
                    if (existing[0] != ids[0] || existing[1] != ids[1]) {
                        return PDFAFontErrorCode.fontEmbeddingFailedGlyphError;
                    }
                    continue;
                }
                else {
                    // The same CID must not map to a different GID.
                    final Iterator<Integer> iterator2 = map.keySet().iterator();
                    while (iterator2.hasNext()) {
                        final int[] other = map.get(iterator2.next());
                        if (other[0] == ids[0] && other[1] != ids[1]) {
                            return PDFAFontErrorCode.fontEmbeddingFailedGlyphError;
                        }
                    }
                    map.put(charCode, ids);
                }
            }
        }
        catch (PDFFontException ex) {
            // The pending codes stay in the state on this path.
            return PDFAFontErrorCode.fontDataCorrupt;
        }
        unembeddedFontState.setCharCodes(null);
        return null;
    }
    
    /**
     * Returns null for a null set or font, for Type3 fonts, and whenever the conversion handler
     * refuses a CharSet or CIDSet update; otherwise returns the error set it built. Font data is
     * loaded first, then subset fonts get their CharSet or CIDSet checked, then every char code is
     * checked for a glyph and a matching width.
     */
    static PDFAErrorSetFont checkFontGlyphs(final PDFFont pdfFont, final HashSet<Integer> set, final PDFAConversionHandler pdfaConversionHandler, final FontContext fontContext) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        if (set == null || pdfFont == null || pdfFont instanceof PDFFontType3) {
            return null;
        }
        final PDFAErrorSetFont pdfaErrorSetFont = new PDFAErrorSetFont();
        boolean glyphMissing = false;
        boolean widthMismatch = false;
        Font afeFont = null;
        FontData font = null;
        try {
            afeFont = pdfFont.getAFEFont();
            if (afeFont != null) {
                font = ((FontImpl)afeFont).getFontData();
            }
        }
        catch (FontEngineException ex) {
            ex.printStackTrace();
            pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.fontDataCorrupt);
        }
        catch (PDFIOException ex2) {
            pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.fontDataCorrupt);
        }
        // Either exception path leaves afeFont or font null, so the call ends here without
        // checking glyphs.
        if (afeFont == null || font == null) {
            pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.fontDataCorrupt);
            return pdfaErrorSetFont;
        }
        try {
            if (PDFFontUtils.isSubsetFont(pdfFont)) {
                if (pdfFont.getSubtype() == ASName.k_Type1) {
                    FontValidator.updateCharsetErrorCode(set, pdfaErrorSetFont, (PDFFontSimple)pdfFont);
                    // The CharSet is embedded only when there is a handler, the charset error is
                    // present and embedCharSet succeeds; the error is removed only after the
                    // handler accepts the change.
                    if (pdfaConversionHandler != null && FontProcessor.hasErrorCode(pdfaErrorSetFont, PDFAFontErrorCode.missingOrIncompleteCharSet) && FontProcessorUtils.embedCharSet((PDFFontSimple)pdfFont, null)) {
                        if (!pdfaConversionHandler.charSetUpdatedInType1Font(pdfFont)) {
                            return null;
                        }
                        FontProcessor.removeErrorCode(pdfaErrorSetFont, PDFAFontErrorCode.missingOrIncompleteCharSet);
                    }
                }
                else if (pdfFont instanceof PDFFontType0) {
                    // checkCidSet fills set2, fontContext merges it into the descendant font's
                    // set, and the merged values are copied into an array in iteration order for
                    // embedding. fontContext must not be null on this path.
                    final HashSet set2 = new HashSet();
                    final PDFFontType0 t = (PDFFontType0)pdfFont;
                    Type0FontProcessor.checkCidSet(pdfaConversionHandler, set, pdfaErrorSetFont, t, set2);
                    if (pdfaConversionHandler != null && FontProcessor.hasErrorCode(pdfaErrorSetFont, PDFAFontErrorCode.missingOrIncompleteCIDSet)) {
                        final HashSet<Integer> cidSetToFont = fontContext.addCidSetToFont(t.getDescendantFont(), set2);
                        final int[] array = new int[cidSetToFont.size()];
                        int index = 0;
                        final Iterator<Integer> iterator = cidSetToFont.iterator();
                        while (iterator.hasNext()) {
                            final int intValue = iterator.next();
                            array[index++] = intValue;
                        }
                        if (FontProcessorUtils.embedCIDSet(t, null, null, array)) {
                            if (!pdfaConversionHandler.CIDSetUpdatedInType0Font(t)) {
                                return null;
                            }
                            FontProcessor.removeErrorCode(pdfaErrorSetFont, PDFAFontErrorCode.missingOrIncompleteCIDSet);
                        }
                    }
                }
            }
            // glyphMissing is set again for each code, while widthMismatch stays true once set.
            // The loop stops early after a code with a missing glyph if a width mismatch was found
            // before it, so later codes go unchecked.
            final Iterator<Integer> iterator2 = set.iterator();
            while (iterator2.hasNext()) {
                final int intValue2 = (int)iterator2.next();
                final int charCode2gid = pdfFont.charCode2gid(intValue2);
                final PDFFontSimple pdfFontSimple = (pdfFont instanceof PDFFontSimple) ? ((PDFFontSimple)pdfFont) : null;
                final PDFFontType0 pdfFontType0 = (pdfFont instanceof PDFFontType0) ? ((PDFFontType0)pdfFont) : null;
                // With an Identity CMap only a negative GID counts as missing, so GID 0 is
                // accepted.
                if (pdfFontType0 != null && PDFFontUtils.isCMapIdentity(pdfFontType0.getEncoding())) {
                    glyphMissing = (charCode2gid < 0);
                }
                else {
                    int counter = 0;
                    if (pdfFont instanceof PDFFontSimple) {
                        // A code whose glyph name is .notdef may lawfully map to GID 0. For any
                        // other name GID 0 counts as missing, so code 65 named A with GID 0 is
                        // missing.
                        if (".notdef".equals(pdfFontSimple.charCode2glyphName(intValue2))) {
                            glyphMissing = (charCode2gid < 0);
                        }
                        else {
                            glyphMissing = (charCode2gid <= 0);
                        }
                        // WinAnsi TrueType control codes below 32 with no glyph get their own
                        // error. Once present, that error stops embeddedFontMissingGlyphs from
                        // being added for this and every later code.
                        if (charCode2gid <= 0 && pdfFontSimple.getSubtype() == ASName.k_TrueType && pdfFontSimple.getEncoding() != null && pdfFontSimple.getEncoding().isWinAnsiEncoding() && intValue2 < 32) {
                            glyphMissing = true;
                            pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.trueTypeEmbeddedFontCouldNotMapGlyph);
                        }
                    }
                    else if (pdfFont instanceof PDFFontType0) {
                        // For a Type0 font without an Identity CMap, GID 0 is missing unless the
                        // program is OpenType and the descendant is an embedded CIDFontType2 whose
                        // cid2gid for the code's CID is also 0.
                        if (charCode2gid == 0) {
                            glyphMissing = true;
                            if (font instanceof OpenTypeFont) {
                                final PDFCIDFont descendantFont = pdfFontType0.getDescendantFont();
                                if (descendantFont.getSubType() == ASName.k_CIDFontType2 && descendantFont.getFontDescriptor() != null && descendantFont.getFontDescriptor().containsEmbeddedFont() && descendantFont.cid2gid(pdfFontType0.getEncoding().getCID(intValue2)) == 0) {
                                    glyphMissing = false;
                                }
                            }
                        }
                        else {
                            glyphMissing = (charCode2gid < 0);
                        }
                    }
                }
                if (glyphMissing) {
                    if (!FontProcessor.hasErrorCode(pdfaErrorSetFont, PDFAFontErrorCode.trueTypeEmbeddedFontCouldNotMapGlyph)) {
                        pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.embeddedFontMissingGlyphs);
                    }
                    if (glyphMissing && widthMismatch) {
                        break;
                    }
                    continue;
                }
                else {
                    // Fonts that are neither simple nor Type0 compare a width of 0. A difference
                    // above 1.0 from the glyph's advance is a mismatch: 500 against 502 fails, 500
                    // against 500.5 passes. After a mismatch the loop moves on to the next code.
                    double glyphWidthDefaultMissingWidth = 0.0;
                    if (pdfFontSimple != null) {
                        glyphWidthDefaultMissingWidth = pdfFontSimple.getGlyphWidthDefaultMissingWidth(intValue2);
                    }
                    if (pdfFontType0 != null) {
                        glyphWidthDefaultMissingWidth = pdfFontType0.getGlyphWidth(intValue2);
                    }
                    if (Math.abs(glyphWidthDefaultMissingWidth - afeFont.getPDFFontDescription().getAdvance(charCode2gid)) > 1.0) {
                        pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.mismatchedWidthsInfo);
                        widthMismatch = true;
                        if (glyphMissing) {
                            break;
                        }
                        continue;
                    }
                }
            }
        }
        catch (FontEngineException ex3) {
            // Errors raised inside the loop keep the codes found so far and still return the set.
            pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.fontDataCorrupt);
        }
        catch (PDFFontException ex4) {
            pdfaErrorSetFont.addErrorCode(PDFAFontErrorCode.pdfGeneralFailure);
        }
        return pdfaErrorSetFont;
    }
}
