/*
 * Holds the font checks of a PDF/A validation as a set of PDFAFontErrorCode values. The
 * constructors tie the set to that code class, and the data lives in the inherited PDFAErrorSet.
 * Each boolean query asks the inherited errorCodeSet whether one code has been recorded; the
 * missing-glyph query accepts either of two codes. toString runs every query in a fixed order,
 * collects a readable message for each one that is true, and appends that list to the base class
 * text. Codes must be added through addErrorCode, directly or through the one-argument
 * constructor, before the queries or toString can report them.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.services.pdfa.error.PDFAErrorCode;
import com.adobe.pdfjt.services.pdfa.error.PDFAFontErrorCode;

import java.util.ArrayList;

public class PDFAErrorSetFont extends PDFAErrorSet
{
    /**
     * Passes PDFAFontErrorCode.class to the base class, so the set starts empty and is bound to
     * the font code type; every query below looks up a constant of that type.
     */
    public PDFAErrorSetFont() {
        super(PDFAFontErrorCode.class);
    }

    /**
     * Chains to the no-argument constructor first so the set is bound to the font code class
     * before the given code is recorded. The code is handed to addErrorCode as it is, so what a
     * code of another category does here is decided there.
     */
    public PDFAErrorSetFont(PDFAErrorCode eCode) {
        this();
        addErrorCode(eCode);
    }

    public boolean mismatchedCIDSystemInfo() {
        return errorCodeSet(PDFAFontErrorCode.mismatchedCIDSystemInfo);
    }

    public boolean type2CIDFontMissingCIDToGIDMap() {
        return errorCodeSet(PDFAFontErrorCode.type2CIDFontMissingCIDToGIDMap);
    }

    public boolean type2CIDFontInvalidCIDToGIDMap() {
        return errorCodeSet(PDFAFontErrorCode.type2CIDFontInvalidCIDToGIDMap);
    }

    public boolean CMapNotEmbedded() {
        return errorCodeSet(PDFAFontErrorCode.CMapNotEmbedded);
    }

    public boolean mismatchedCMapWModes() {
        return errorCodeSet(PDFAFontErrorCode.mismatchedCMapWModes);
    }

    public boolean fontNotEmbedded() {
        return errorCodeSet(PDFAFontErrorCode.fontNotEmbedded);
    }

    public boolean fontEmbeddingFailedFontNotInFontSet() {
        return errorCodeSet(PDFAFontErrorCode.fontEmbeddingFailedFontNotInFontSet);
    }

    public boolean fontEmbeddingFailedGlyphError() {
        return errorCodeSet(PDFAFontErrorCode.fontEmbeddingFailedGlyphError);
    }

    public boolean fontEmbeddingFailedPermissionError() {
        return errorCodeSet(PDFAFontErrorCode.fontEmbeddingFailedPermissionError);
    }

    public boolean fontEmbeddingFailure() {
        return errorCodeSet(PDFAFontErrorCode.fontEmbeddingFailure);
    }

    public boolean fontDataCorrupt() {
        return errorCodeSet(PDFAFontErrorCode.fontDataCorrupt);
    }

    /**
     * True when either embeddedFontMissingGlyphs or trueTypeEmbeddedFontCouldNotMapGlyph is
     * recorded. If both are set, toString still writes only the single "glyphs missing" message,
     * because it asks this combined query once.
     */
    public boolean embeddedFontMissingGlyphs() {
        //Multiple errors can be set
        return errorCodeSet(PDFAFontErrorCode.embeddedFontMissingGlyphs)
            || errorCodeSet(PDFAFontErrorCode.trueTypeEmbeddedFontCouldNotMapGlyph);
    }

    public boolean missingOrIncompleteCharSet() {
        return errorCodeSet(PDFAFontErrorCode.missingOrIncompleteCharSet);
    }

    public boolean missingOrIncompleteCIDSet() {
        return errorCodeSet(PDFAFontErrorCode.missingOrIncompleteCIDSet);
    }
    
    public boolean mismatchedWidthsInfo() {
        return errorCodeSet(PDFAFontErrorCode.mismatchedWidthsInfo);
    }

    public boolean predefinedCMapNotIdentityHOrIdentityV() {
        return errorCodeSet(PDFAFontErrorCode.predefinedCMapNotIdentityHOrIdentityV);
    }

    public boolean nonSymbolicTrueTypeEncodingDifferencesNotAllowed() {
        return errorCodeSet(PDFAFontErrorCode.nonSymbolicTrueTypeEncodingDifferencesNotAllowed);
    }

    public boolean nonSymbolicTrueTypeEncodingNotMacRomanWinAnsi() {
        return errorCodeSet(PDFAFontErrorCode.nonSymbolicTrueTypeEncodingNotMacRomanWinAnsi);
    }

    public boolean symbolicTTProgramCmapTableDoesNotHaveOneEntry() {
        return errorCodeSet(PDFAFontErrorCode.symbolicTTProgramCmapTableDoesNotHaveOneEntry);
    }

    public boolean symbolicTrueTypeEncodingNotAllowed() {
        return errorCodeSet(PDFAFontErrorCode.symbolicTrueTypeEncodingNotAllowed);
    }

    public boolean openTypeFontEmbeddingNotAllowed() {
        return errorCodeSet(PDFAFontErrorCode.openTypeFontEmbeddingNotAllowed);
    }
    
    public boolean missingOrIncompleteWidthsArray() {
        return errorCodeSet(PDFAFontErrorCode.missingOrIncompleteWidthsArray);
    }
    
    public boolean typeAbsentInCMAP() {
        return errorCodeSet(PDFAFontErrorCode.typeAbsentInCMAP);
    }

    public boolean typeIncorrectInCMAP() {
        return errorCodeSet(PDFAFontErrorCode.typeIncorrectInCMAP);
    }

    public boolean typeAbsentInFont() {
        return errorCodeSet(PDFAFontErrorCode.typeAbsentInFont);
    }

    public boolean typeIncorrectInFont() {
        return errorCodeSet(PDFAFontErrorCode.typeIncorrectInFont);
    }

    public boolean typeAbsentInCIDFont() {
        return errorCodeSet(PDFAFontErrorCode.typeAbsentInCIDFont);
    }

    public boolean typeIncorrectInCIDFont() {
        return errorCodeSet(PDFAFontErrorCode.typeIncorrectInCIDFont);
    }

    public boolean typeAbsentInFontDescriptor() {
        return errorCodeSet(PDFAFontErrorCode.typeAbsentInFontDescriptor);
    }

    public boolean typeIncorrectInFontDescriptor() {
        return errorCodeSet(PDFAFontErrorCode.typeIncorrectInFontDescriptor);
    }

    public boolean malformedFontDictionary() {
        return errorCodeSet(PDFAFontErrorCode.malformedFontDictionary);
    }

    public boolean objectXMPMetadataInvalid() {
        return errorCodeSet(PDFAFontErrorCode.objectXMPMetadataInvalid);
    }

    /**
     * Overrides the base query so that it looks for the font category's own pdfGeneralFailure
     * constant rather than a constant of another category.
     */
    @Override
    public boolean pdfGeneralFailure() {
        return errorCodeSet(PDFAFontErrorCode.pdfGeneralFailure);
    }

    /**
     * Builds the text from the queries in a fixed order, which is not the order in which the
     * queries are declared; for example the permission failure is listed before the glyph failure.
     * Reordering these blocks changes the output text but not which messages appear.
     */
    @Override
    public String toString() {
        // Raw list of message strings; 20 is only the starting capacity, and the list grows if
        // more flags are true.
        ArrayList errors = new ArrayList(20);
        // General failure is checked first so that its message leads the list whenever it is set.
        if (pdfGeneralFailure()) {
            errors.add("pdf general failure");
        }
        if (mismatchedCIDSystemInfo()) {
            errors.add("mismatched CIDSystemInfo");
        }
        if (type2CIDFontMissingCIDToGIDMap()) {
            errors.add("CIDToGID table is missing in Type2 CID font");
        }
        if (type2CIDFontInvalidCIDToGIDMap()) {
            errors.add("CIDToGID table not Identity or stream in Type2 CID font");
        }
        if (CMapNotEmbedded()) {
            errors.add("CMap used in Type 0 font is not embedded");
        }
        if (mismatchedCMapWModes()) {
            errors.add("mismatched CMap WModes");
        }
        if (fontNotEmbedded()) {
            errors.add("font is not embedded");
        }
        if (fontEmbeddingFailedFontNotInFontSet()) {
            errors.add("font embedding failed as font is not is found in font set");
        }
        if (fontEmbeddingFailedPermissionError()) {
            errors.add("font embedding failed as the font does not have permission for embedding");
        }
        if (fontEmbeddingFailedGlyphError()) {
            errors.add("font embedding failed because of errors related to referenced glyphs");
        }
        if (fontEmbeddingFailure()) {
            errors.add("failure while embedding font");
        }
        if (fontDataCorrupt()) {
            errors.add("font data is corrupt");
        }
        // Goes through the combined query, so one of two different codes being set is enough to
        // add this message.
        if (embeddedFontMissingGlyphs()) {
            errors.add("glyphs missing in embedded font");
        }
        if (missingOrIncompleteCharSet()) {
            errors.add("CharSet missing or incomplete for type1 font");
        }
        if (missingOrIncompleteCIDSet()) {
            errors.add("CIDSet missing or incomplete for CIDFont");
        }
        if (mismatchedWidthsInfo()) {
            errors.add("Width information inconsistent with font program");
        }
        if (missingOrIncompleteWidthsArray()) {
            errors.add("Widths array of font is missing or incomplete");
        }
        if (symbolicTrueTypeEncodingNotAllowed()) {
            errors.add("Encoding dictionary cannot be present in symbolic TrueType font");
        }
        if (nonSymbolicTrueTypeEncodingDifferencesNotAllowed()) {
            errors.add("Encoding dictionary of non-Symbolic TrueType font cannot have Differences array");
        }
        if (nonSymbolicTrueTypeEncodingNotMacRomanWinAnsi()) {
            errors.add("Encoding of non-Symbolic TrueType font is not MacRomanEncoding or WinAnsiEncoding");
        }
        if (openTypeFontEmbeddingNotAllowed()) {
            errors.add("OpenType font embedding is not allowed");
        }
        if (symbolicTTProgramCmapTableDoesNotHaveOneEntry()) {
            errors.add("symbolic TrueType font does not have exactly one encoding in cmap table");
        }
        if (predefinedCMapNotIdentityHOrIdentityV()) {
            errors.add("Predefined CMap is not Identity-H or IdentityV");
        }
        // The /Type key checks that follow are reported in pairs, first absent and then incorrect,
        // for cmap, font, CID font and font descriptor in that order.
        if (malformedFontDictionary()) {
            errors.add("font dictionary is malformed");
        }
        if (typeAbsentInCMAP()) {
            errors.add("required /Type key missing in cmap");
        }
        if (typeIncorrectInCMAP()) {
            errors.add("required /Type key set incorrectly in cmap");
        }
        if (typeAbsentInFont()) {
            errors.add("required /Type key missing in font");
        }
        if (typeIncorrectInFont()) {
            errors.add("required /Type key set incorrectly in font");
        }
        if (typeAbsentInCIDFont()) {
            errors.add("required /Type key missing in cid font");
        }
        if (typeIncorrectInCIDFont()) {
            errors.add("required /Type key set incorrectly in cid font");
        }
        if (typeAbsentInFontDescriptor()) {
            errors.add("required /Type key missing in font descriptor");
        }
        if (typeIncorrectInFontDescriptor()) {
            errors.add("required /Type key set incorrectly in font descriptor");
        }
        if (objectXMPMetadataInvalid()) {
            errors.add("Object XMP metadata is not valid");
        }

        // Uses ArrayList's own formatting, so two true flags give "[font is not embedded, font
        // data is corrupt]" after the base text, and no true flags give "[]".
        return super.toString() + " " + errors;
    }

}
