/*
 * Combo-box version of CChoiceBasedField; it only sets the type name and makes every attached
 * widget a CComboBoxWidget, so value handling comes from the superclass.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;

class CComboBoxField extends CChoiceBasedField
{
    public CComboBoxField(final CPDFields cpdFields, final PDFFieldNode pdfFieldNode, final String s) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super(cpdFields, pdfFieldNode, s);
    }
    
    @Override
    public void attachWidget(final CosObject cosObject, final int n) {
        // Inserted at index n, so widgets already at n or later move one place to the right.
        this.m_vectorWidgets.add(n, new CComboBoxWidget(this, cosObject, n));
    }
    
    @Override
    public ASName getType() {
        return CPDField.k_ComboBox;
    }
}
