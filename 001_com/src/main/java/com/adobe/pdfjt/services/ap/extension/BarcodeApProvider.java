package com.adobe.pdfjt.services.ap.extension;

import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldBarcode;

/**
 * AP Generation of barcode form field may require the use of additional libraries.
 * This interface may be implemented if an application requires the AP Generator to generate AP using
 * such extended functionality.
 */
public interface BarcodeApProvider
{
    /**
     * Generates the appearance of a barcode field.
     *
     * @param barcodeField
     *            Barcode field.
     * @throws APExtensionException
     *             if a generated error occurs.
     */
    void generateAppearance(final PDFFieldBarcode barcodeField) throws APExtensionException;
}
