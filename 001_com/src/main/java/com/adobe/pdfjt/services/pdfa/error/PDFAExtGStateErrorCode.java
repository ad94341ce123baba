/*
 * Holds plain constants with no data or behaviour; as PDFAErrorCode values, each can be handed to
 * code that accepts any PDF/A error code.
 */
package com.adobe.pdfjt.services.pdfa.error;

/**
 * Error codes for the graphics state parameter dictionary (ExtGState) checks of PDF/A validation. Each constant names one condition that
 * PDF/A does not permit.
 */
public enum PDFAExtGStateErrorCode implements PDFAErrorCode {
    pdfGeneralFailure,
    transferFunctionNotAllowed,
    transferFunction2ValueNotAllowed,
    softMaskValueNotAllowed,
    blendModeNotAllowed,
    strokeOpacityValueNotAllowed,
    fillOpacityValueNotAllowed,
    renderingIntentValueNotAllowed,
    blendModeTypeInvalid
}

