/*
 * Holds plain constants for font problems that carry no data; implementing PDFAErrorCode lets them
 * pass through the generic error handling.
 */
package com.adobe.pdfjt.services.pdfa.error;

/**
 * Error codes for the font checks of PDF/A validation. Each constant names one condition that
 * PDF/A does not permit.
 */
public enum PDFAFontErrorCode implements PDFAErrorCode {
    pdfGeneralFailure,
    mismatchedCIDSystemInfo,
    type2CIDFontMissingCIDToGIDMap,
    type2CIDFontInvalidCIDToGIDMap,
    CMapNotEmbedded,
    mismatchedCMapWModes,
    fontNotEmbedded,
    /**
     * The fontEmbeddingFailed codes split an embedding failure by its cause, and
     * fontEmbeddingFailure covers the remaining cases.
     */
    fontEmbeddingFailedFontNotInFontSet,
    fontEmbeddingFailedGlyphError,
    fontEmbeddingFailedPermissionError,
    fontEmbeddingFailure,
    fontDataCorrupt,
    embeddedFontMissingGlyphs,
    trueTypeEmbeddedFontCouldNotMapGlyph,
    missingOrIncompleteCharSet,
    missingOrIncompleteCIDSet,
    mismatchedWidthsInfo,
    predefinedCMapNotIdentityHOrIdentityV,
    nonSymbolicTrueTypeEncodingDifferencesNotAllowed,
    nonSymbolicTrueTypeEncodingNotMacRomanWinAnsi,
    symbolicTTProgramCmapTableDoesNotHaveOneEntry,
    symbolicTrueTypeEncodingNotAllowed,
    openTypeFontEmbeddingNotAllowed,
    missingOrIncompleteWidthsArray,
    /**
     * Each absent/incorrect pair separates a missing Type entry from a wrong one, for each
     * dictionary kind: CMap, font, CIDFont and font descriptor.
     */
    typeAbsentInCMAP,
    typeIncorrectInCMAP,
    typeAbsentInFont,
    typeIncorrectInFont,
    typeAbsentInCIDFont,
    typeIncorrectInCIDFont,
    typeAbsentInFontDescriptor,
    typeIncorrectInFontDescriptor,
    malformedFontDictionary,
    objectXMPMetadataInvalid
}

