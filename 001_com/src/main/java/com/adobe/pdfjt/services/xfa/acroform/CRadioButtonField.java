/*
 * Radio-button field that inherits all value handling from CButtonFieldBase and only adds the type
 * name and the widget kind. Each CRadioButtonWidget learns its own on name when it is built. As a
 * result, the widgets of one field can carry different on names, and only those whose name equals
 * V show as selected.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;

class CRadioButtonField extends CButtonFieldBase
{
    public CRadioButtonField(final CPDFields cpdFields, final PDFFieldNode pdfFieldNode, final String s) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super(cpdFields, pdfFieldNode, s);
    }
    
    @Override
    public void attachWidget(final CosObject cosObject, final int n) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException {
        // Inserted at index n; widgets already at n or later shift one place right.
        this.m_vectorWidgets.add(n, new CRadioButtonWidget(this, cosObject, n));
    }
    
    @Override
    public ASName getType() {
        return CPDField.k_RadioButton;
    }
}
