/*
 * Holds plain constants for XObject problems with no data; each implements PDFAErrorCode, so the
 * same reporting paths take them as take the other areas' codes.
 */
package com.adobe.pdfjt.services.pdfa.error;

/**
 * Error codes for the XObject checks of PDF/A validation. Each constant names one condition that
 * PDF/A does not permit.
 */
public enum PDFAXObjectErrorCode implements PDFAErrorCode {
    pdfGeneralFailure,
    opiNotAllowed,
    subtype2ValueNotAllowed,
    psNotAllowed,
    referenceXObjectNotAllowed,
    postScriptXObjectNotAllowed,
    alternateImagesNotAllowed,
    interpolationNotAllowed,
    renderingIntentValueNotAllowed,
    softMaskNotAllowed,
    transparencyGroupNotAllowed,
    imageWithMoreThan8BPCNotAllowed,
    xObjectIsOptionalContent,
    deviceDependentColorUsed,
    objectXMPMetadataInvalid
}

