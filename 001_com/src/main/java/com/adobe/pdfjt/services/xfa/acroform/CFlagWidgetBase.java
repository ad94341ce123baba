/*
 * Base for widgets that react when their annotation flags change. setFlags notes whether the
 * widget was hidden, applies the new flags, and calls generateAppearance if it has just become
 * visible and has no AP entry. In this class generateAppearance does nothing.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationWidget;

abstract class CFlagWidgetBase extends CWidget
{
    public CFlagWidgetBase(final CosObject cosObject, final int n) {
        super(cosObject, n);
    }
    
    @Override
    public void setFlags(final int n, final int n2) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException {
        final PDFAnnotationWidget pdAnnot = this.getPDAnnot();
        // The hidden bit is read before super.setFlags; checking only afterwards would lose the
        // transition from hidden to visible.
        final boolean b = (pdAnnot.getFlags() & PDFAnnotation.kHidden) == PDFAnnotation.kHidden;
        super.setFlags(n, n2);
        // All three conditions are needed: visible now, hidden before, and no AP, which the combo
        // and list widgets remove while hidden.
        if ((pdAnnot.getFlags() & PDFAnnotation.kHidden) == 0x0 && b && !pdAnnot.dictionaryContains(ASName.k_AP)) {
            this.generateAppearance();
        }
    }
    
    @Override
    protected void generateAppearance() {
    }
}
