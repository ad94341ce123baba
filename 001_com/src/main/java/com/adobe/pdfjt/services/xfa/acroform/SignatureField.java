package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;

class SignatureField extends CPDField
{

    /**
     *  Constructs a CPDField derivative
     */
    public
    SignatureField(CPDFields fields, PDFFieldNode field, String suffix)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        super(fields, field, suffix);
    }


    /**
     *  Brings in a new widget for this field.
     */
    @Override
    public void
    attachWidget(CosObject widgetObj, int index)
    {
        CWidget widget = new SignatureWidget(this, widgetObj, index);
        // Inserts rather than appends, so widgets already at index or later shift up by one; index
        // must lie between zero and the current widget count.
        m_vectorWidgets.add(index, widget);
    }


    /**
     *  Returns the concrete field type
     */
    @Override
    public ASName
    getType()
    {
        return ASName.k_Sig;
    }


    /**
     *  Signature fields do not take a value from a string
     */
    @Override
    public boolean
    setValueFromEStr(String newValue)
    {
        // Returning false reports that the string was not applied, and the field's value is left
        // as it was.
        return false;
    }

    /**
     * Left empty, so the inherited clearing never runs and attached signature widgets stay in
     * place.
     */
    @Override
    public void clearWidgets() {
    }

}
