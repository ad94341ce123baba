package com.adobe.pdfjt.services.pdfa2;

/**
 * Validation handler for an embedded file that is checked against PDF/A-2.
 */
public interface EmbeddedFilePDFA2ValidationHandler extends PDFA2ValidationHandler
{
    /**
     * Whether the validation of the embedded file reported any error.
     */
    public boolean errorsFound();

    /**
     * The options for validating the embedded file; null for the defaults.
     */
    public PDFA2ValidationOptions getEmbeddedFilePDFA2ValidationOptions();
}
