/*
 * Lists the error codes a PDF/A check raises for problems in a file's structure, such as the
 * header, trailer, cross-reference table, streams, indirect objects and limits on basic objects.
 */
package com.adobe.pdfjt.services.pdfa.error;

/**
 * Each constant is one error code that can be used wherever a PDFAErrorCode is expected. The enum
 * adds no fields or methods of its own.
 */
public enum PDFAFileStructureErrorCode implements PDFAErrorCode {
    pdfGeneralFailure,
    fileHeaderPercentCharPosNotAllowed,
    fileHeaderCommentNotPresent,
    fileTrailerIDKwdNotPresent,
    fileTrailerEncryptKwdPresent,
    fileTrailerAdditionalDataPresent,
    nonCompressedXRefNotPresent,
    IDKwdNotPresentInMainTrailer,
    IDKwdNotPresentInZeroUpdateTrailer,
    IDValuesNotEqual,
    crossRefTableSpaceCharNotPresent,
    crossRefTableEOLMarkerNotPresent,
    hexStrEvenNumCharsNotPresent,
    hexStrInvalidChrsPresent,
    streamSuffixCharsNotAllowed,
    streamEOLMarkerNotPresent,
    endstreamNotPrecededByEOL,
    streamLengthIncorrect,
    streamFKeyPresent,
    streamFFilterKeyPresent,
    streamFDecodeParamsKeyPresent,
    indirectObjNumWhitespaceCharsIncorrect,
    indirectObjEOLMarkerNotPresent,
    lzwDecodeFilterPresent,
    jpxDecodeFilterPresent,
    integerNumberFormatIncorrect,
    realNumberFormatIncorrect,
    nameLengthIncorrect,
    indirectObjectNumberIncorrect,
    arrayLengthIncorrect,
    dictionarySizeIncorrect,
    misMatchedKeyValuePairsInDict,
    stringLengthIncorrect,
    fileSpecDictContainsEF,
    incorrectOffsetofCrossRefTable,
    crossRefTableDamagedNeedsRepair,
    indirectObjPrecededByMultipleEOLMarker,
    indirectObjectNumberMismatchFromCrossRefTable
}
