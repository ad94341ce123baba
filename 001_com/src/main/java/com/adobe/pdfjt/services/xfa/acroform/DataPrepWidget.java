/*
 * Widget type attached by DataPrepTextField; it adds no behavior beyond TextFieldWidget.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;

class DataPrepWidget extends TextFieldWidget
{
    public DataPrepWidget(CTextField pField, CosObject pAnnot, int widgetIndex)
    {
        super(pField, pAnnot, widgetIndex);
    }
}
