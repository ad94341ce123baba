/*
 * Holds plain constants for page problems, with no fields or methods; the per-action-type codes
 * have the same names as those in the other error enums of this package.
 */
package com.adobe.pdfjt.services.pdfa.error;

/**
 * Error codes for the page checks of PDF/A validation. Each constant names one condition that
 * PDF/A does not permit.
 */
public enum PDFAPageErrorCode implements PDFAErrorCode {
    pdfGeneralFailure,
    nonUnityUserUnits,
    actionLaunchNotAllowed,
    actionSoundNotAllowed,
    actionMovieNotAllowed,
    actionResetFormNotAllowed,
    actionImportDataNotAllowed,
    actionJavaScriptNotAllowed,
    actionSetStateNotAllowed,
    actionNoOpNotAllowed,
    namedActionNotAllowed,
    transparencyGroupNotAllowed,
    objectXMPMetadataInvalid
}

