/*
 * Check box built on CButtonFieldBase that adds the XFA neutral value as a third state. Every set
 * first resets all widgets. A value equal to the neutral value then shows widget 0 as Off and
 * removes V; any other value goes through the base logic. On read, if widget 0 reports the neutral
 * state, the neutral value is returned as a string. Widgets are created as CChkBxWidget.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.xfa.template.containers.Field;

class CCheckBoxField extends CButtonFieldBase
{
    public CCheckBoxField(final CPDFields cpdFields, final PDFFieldNode pdfFieldNode, final String s) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super(cpdFields, pdfFieldNode, s);
    }
    
    @Override
    public boolean setValueFromEStr(final String s) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        // The reset runs before any branch, so even a set that changes nothing clears every
        // widget's state.
        this.resetWidgets();
        final Field field = (Field)this.getXFAField(true);
        if (field != null) {
            final String neutralValue;
            if ((neutralValue = field.getNeutralValue()) != null && neutralValue.equals(s)) {
                ((CChkBxWidget)this.getWidget(0)).setAppearanceState(CCheckBoxField.OFF_NAME);
                this.getFieldButton().removeValue();
                // Reports a change unconditionally, even if V was already absent.
                return true;
            }
        }
        return super.setValueFromEStr(s);
    }
    
    private void resetWidgets() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException {
        // Each widget is cast to CChkBxWidget, which attachWidget guarantees for this field.
        for (int i = 0; i < this.m_vectorWidgets.size(); i++) {
            ((CChkBxWidget)this.getWidget(i)).resetState();
        }
    }
    
    @Override
    public void attachWidget(final CosObject cosObject, final int n) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException {
        // Inserts at index n, shifting any widgets already at n or later one place to the right.
        this.m_vectorWidgets.add(n, new CChkBxWidget(this, cosObject, n));
    }
    
    @Override
    public ASName getType() {
        return CPDField.k_CheckBox;
    }
    
    @Override
    public CosObject getValue(final ASName asName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException {
        // Only widget 0's state decides neutrality. A neutral state with no XFA field, or with no
        // neutral value, falls through to the base read.
        if (((CChkBxWidget)this.getWidget(0)).getCurrentState() == CChkBxWidget.CurrentState.kNeutral) {
            final Field field = (Field)this.getXFAField(true);
            if (field != null) {
                final String neutralValue;
                if ((neutralValue = field.getNeutralValue()) != null) {
                    return this.getCosDoc().createCosString(neutralValue);
                }
            }
        }
        return super.getValue(asName);
    }
}
