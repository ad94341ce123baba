/*
 * Radio-button widget that finds its on-state name as soon as it is built. Each applyValue then
 * ignores its arguments and re-derives AS from the field's current V.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

class CRadioButtonWidget extends COnOffWidgetBase
{
    CRadioButtonField radioField;
    
    public CRadioButtonWidget(final CRadioButtonField radioField, final CosObject cosObject, final int n) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException {
        super(cosObject, n);
        this.radioField = radioField;
        // Runs after the superclass constructor has set up the annotation, so the on name is known
        // before any applyValue call.
        this.initState();
    }
    
    @Override
    public void applyValue(final String s, final boolean b) throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFFontException {
        // Both arguments are ignored; the appearance depends only on whether V equals this
        // widget's on name.
        this.updateState();
    }
    
    @Override
    public CPDField getField() {
        return this.radioField;
    }
}
