/*
 * Holds plain constants. ContentProcessor adds pdfGeneralFailure for unparsable streams, and the
 * integer, real, name, array, dictionary and string codes from its operand limit checks.
 */
package com.adobe.pdfjt.services.pdfa.error;

/**
 * Error codes for the content stream checks of PDF/A validation. Each constant names one condition that
 * PDF/A does not permit.
 */
public enum PDFAContentErrorCode implements PDFAErrorCode {
    pdfGeneralFailure,
    operatorNotAllowed,
    renderingIntentValueNotAllowed,
    deviceDependentColorUsed,
    optionalContentUsed,
    interpolationNotAllowed,
    inlineImageUsesLZWDecodeFilter,
    integerNumberFormatIncorrect,
    realNumberFormatIncorrect,
    nameLengthIncorrect,
    arrayLengthIncorrect,
    dictionarySizeIncorrect,
    stringLengthIncorrect
}

