/*
 * List-box widget that, like the combo-box widget, ignores the value passed to applyValue. It only
 * drops the appearance stream while the annotation is hidden.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;

class CListBoxWidget extends CFlagWidgetBase
{
    CListBoxField listField;
    
    public CListBoxWidget(final CListBoxField listField, final CosObject cosObject, final int n) {
        super(cosObject, n);
        this.listField = listField;
    }
    
    @Override
    public CPDField getField() {
        return this.listField;
    }
    
    @Override
    public void applyValue(final String s, final boolean b) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final PDFAnnotationWidget pdAnnot = this.getPDAnnot();
        // When hidden, the AP is removed so CFlagWidgetBase regenerates it once the widget becomes
        // visible again. Visible widgets are left as they are.
        if ((pdAnnot.getFlags() & PDFAnnotation.kHidden) > 0) {
            pdAnnot.removeAppearance();
            return;
        }
    }
}
