/*
 * Holds plain constants for form field problems, usable anywhere a PDFAErrorCode is expected.
 */
package com.adobe.pdfjt.services.pdfa.error;

/**
 * Error codes for the form field checks of PDF/A validation. Each constant names one condition that
 * PDF/A does not permit.
 */
public enum PDFAFieldErrorCode implements PDFAErrorCode {
    pdfGeneralFailure,
    needAppearancesSet,
    appearanceMissing,
    actionNotAllowed,
    additionalActionsNotAllowed
}

