/*
 * Holds plain constants for metadata problems, with no fields or methods.
 */
package com.adobe.pdfjt.services.pdfa.error;

/**
 * Error codes for the metadata checks of PDF/A validation. Each constant names one condition that
 * PDF/A does not permit.
 */
public enum PDFAMetadataErrorCode implements PDFAErrorCode {
    pdfGeneralFailure,
    catalogMissingMetadata,
    metadataUsesFilter,
    malformedMetadataXML,
    pdfaInfoNotPresent,
    pdfaVersionScanMismatch,
    pdfaConformanceScanMismatch,
    /**
     * There is one mismatch code per document information entry, so a report can tell which of the
     * entries from title through the two dates differs.
     */
    xmpAndDocInfoTitleMismatch,
    xmpAndDocInfoAuthorMismatch,
    xmpAndDocInfoSubjectMismatch,
    xmpAndDocInfoKeywordsMismatch,
    xmpAndDocInfoCreatorMismatch,
    xmpAndDocInfoProducerMismatch,
    xmpAndDocInfoCreationDateMismatch,
    xmpAndDocInfoModDateMismatch,
    invalidPrefix,
    invalidXMPHeader,
    missingExtensionSchema,
    elementUsedNotDefined,
    schemaUsageNotValid
}

