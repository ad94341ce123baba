/*
 * Generates appearance streams for radio-button fields by passing them to the shared button
 * appearance code in the superclass. Instances come only from getInstance, which binds the
 * generator to a document and to its interactive form's resources. generateAppearance skips
 * anything that is not a radio button and wraps every failure in an APExtensionException.
 */
package com.adobe.pdfjt.services.ap.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFResources;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFInteractiveForm;
import com.adobe.pdfjt.services.ap.extension.APExtensionException;
import com.adobe.pdfjt.services.ap.extension.ButtonApProvider;
import com.adobe.pdfjt.services.ap.spi.APResources;

public class RadioButtonApProviderImpl extends ButtonAppearanceGenerator implements ButtonApProvider
{
    /**
     * The constructor is private so that getInstance does the null checks first. After the
     * superclass setup, it replaces the default button style with "l" and sets
     * circularBorderForCircleStyle to true for every field this generator draws.
     */
    private RadioButtonApProviderImpl(APResources apResources, PDFDocument doc, PDFResources resources) throws PDFIOException,
            PDFSecurityException, PDFInvalidDocumentException
    {
        super(apResources, doc, resources);
        this.buttonDefaultStyle = "l";
        circularBorderForCircleStyle = true;
    }

    public static RadioButtonApProviderImpl getInstance(APResources apResources, PDFDocument doc) throws PDFIOException,
            PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException
    {
        if (doc == null)
        {
            throw new PDFInvalidParameterException("PDFDocument cant be passed as null");
        }
        PDFInteractiveForm form = doc.getInteractiveForm();
        // A document with no interactive form gives null rather than an exception, so callers must
        // check the result before use.
        if (form == null)
            return null;

        return new RadioButtonApProviderImpl(apResources, doc, form.getResources());
    }

    @Override
    public void generateAppearance(PDFFieldButton buttonField) throws APExtensionException
    {
        try
        {
            // Null fields and non-radio buttons are ignored silently, so the catch below only ever
            // sees a non-null buttonField when it reads the object number.
            if (buttonField == null || !buttonField.isRadioButton())
                return;

            super.generateFieldAppearance(buttonField);
        }
        catch (Exception ex)
        {
            throw new APExtensionException("Error generating appearance for button field (Object number: " + buttonField.getCosObject().getObjNum(), ex);
        }
    }

}
