package com.adobe.pdfjt.services.ap.extension;

import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;

/**
 * AP Generation of button form field may require the use of additional libraries.
 * This interface may be implemented if an application requires the AP Generator to generate AP using
 * such extended functionality.
 */
public interface ButtonApProvider
{
    /**
     * Generates the appearance of a button field.
     *
     * @param buttonField
     *            Button field.
     * @throws APExtensionException
     *             if a generated error occurs.
     */
    void generateAppearance(final PDFFieldButton buttonField) throws APExtensionException;
}
