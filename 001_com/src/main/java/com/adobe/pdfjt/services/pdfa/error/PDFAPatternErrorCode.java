/*
 * Defines a single constant, pdfGeneralFailure, as the only pattern error code.
 */
package com.adobe.pdfjt.services.pdfa.error;

/**
 * Error codes for the pattern checks of PDF/A validation. Each constant names one condition that
 * PDF/A does not permit.
 */
public enum PDFAPatternErrorCode implements PDFAErrorCode {
    pdfGeneralFailure
}

