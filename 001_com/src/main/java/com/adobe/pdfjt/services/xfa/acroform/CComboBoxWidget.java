/*
 * Combo-box widget whose applyValue only deals with the hidden flag. It ignores the value and the
 * boolean, and it never builds an appearance.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;

class CComboBoxWidget extends CFlagWidgetBase
{
    CComboBoxField comboField;
    
    public CComboBoxWidget(final CComboBoxField comboField, final CosObject cosObject, final int n) {
        super(cosObject, n);
        this.comboField = comboField;
    }
    
    @Override
    public CPDField getField() {
        return this.comboField;
    }
    
    @Override
    public void applyValue(final String s, final boolean b) throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException {
        final PDFAnnotationWidget pdAnnot = this.getPDAnnot();
        // A nonzero AND means the hidden bit is set. The appearance is then removed, which lets
        // CFlagWidgetBase.setFlags see a missing AP when the widget is later shown. Visible
        // widgets keep their current appearance.
        if ((pdAnnot.getFlags() & PDFAnnotation.kHidden) > 0) {
            pdAnnot.removeAppearance();
            return;
        }
    }
}
