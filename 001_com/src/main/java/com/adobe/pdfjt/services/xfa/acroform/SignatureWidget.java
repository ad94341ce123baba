/*
 * Binds a widget dictionary to the SignatureField whose attachWidget created it. setState does
 * nothing for signatures, so this class only keeps the link back to the owning field.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

class SignatureWidget extends CWidget
{
    /**
     * The owning field, set once in the constructor and returned by getField.
     */
    SignatureField field;
    public
    SignatureWidget(SignatureField field, CosObject widgetObj, int index)
    {
        super(widgetObj, index);
        this.field = field;
    }


    /**
     *  Signature widgets have no state to set
     */
    @Override
    public void setState(String exportValue, boolean isChecked)
        throws PDFCosParseException,
               PDFIOException,
               PDFSecurityException,
               PDFInvalidDocumentException,
               PDFInvalidParameterException
    {
    }

    @Override
    public CPDField getField() {
    	return this.field;
    }
}
