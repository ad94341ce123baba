/*
 * Widget owned by a CButtonField; it reports that owner as its field, and its applyValue leaves
 * the annotation untouched.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;

class CButtonWidget extends CStatefulWidget
{
    CButtonField buttonField;
    
    CButtonWidget(final CButtonField buttonField, final CosObject cosObject, final int n) {
        super(cosObject, n);
        this.buttonField = buttonField;
    }
    
    @Override
    public CPDField getField() {
        return this.buttonField;
    }
    
    @Override
    public void applyValue(final String s, final boolean b) {
    }
}
