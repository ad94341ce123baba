/*
 * Holds colour space error constants only, with no fields or methods; implementing PDFAErrorCode
 * lets them go wherever a PDF/A code is accepted.
 */
package com.adobe.pdfjt.services.pdfa.error;

/**
 * Error codes for the color space checks of PDF/A validation. Each constant names one condition that
 * PDF/A does not permit.
 */
public enum PDFAColorSpaceErrorCode implements PDFAErrorCode {
    pdfGeneralFailure,
    notDeviceIndependent,
    iccProfileNotEmbedded,
    bothDeviceRGBAndDeviceCMYKInUse,
    iccProfileVersionNotAllowed,
    iccProfileCouldNotBeParsed,
    objectXMPMetadataInvalid
}

