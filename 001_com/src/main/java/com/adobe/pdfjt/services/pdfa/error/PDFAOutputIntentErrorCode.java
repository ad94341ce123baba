/*
 * Holds plain constants for output intent problems; as PDFAErrorCode values they fit any code path
 * that takes a PDF/A error.
 */
package com.adobe.pdfjt.services.pdfa.error;

/**
 * Error codes for the output intent checks of PDF/A validation. Each constant names one condition that
 * PDF/A does not permit.
 */
public enum PDFAOutputIntentErrorCode implements PDFAErrorCode {
    pdfGeneralFailure,
    multipleDestOutputProfiles,
    invalidDestOutputProfile,
    iccProfileVersionNotAllowed,
    iccProfileCouldNotBeParsed,
    objectXMPMetadataInvalid
}

