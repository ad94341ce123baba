package com.adobe.pdfjt.services.pdfa2;

import com.adobe.pdfjt.services.pdfa.PDFAValidationHandler;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;

/**
 * Validation handler for an embedded file that is checked against PDF/A-1 after it
 * failed PDF/A-2.
 */
public interface EmbeddedFilePDFA1ValidationHandler extends PDFAValidationHandler
{
    /**
     * Whether the validation of the embedded file reported any error.
     */
    public boolean errorsFound();

    /**
     * The options for validating the embedded file; null for the defaults.
     */
    public PDFAValidationOptions getEmbeddedFilePDFA1ValidationOptions();
}
