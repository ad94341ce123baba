/*
 * A button-type form field built on CPDField. It reports k_Button as its type, stores nothing
 * through either value setter, and gives no value string. Each widget annotation is wrapped in a
 * CButtonWidget, and its flag handling masks one bit before passing the request on to CPDField.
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

public class CButtonField extends CPDField
{
    CButtonField(CPDFields fields, PDFFieldNode node, String defaultAppStr)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        super(fields, node, defaultAppStr);
    }

    // For operations 1 and 4 the flag bit 2 is cleared before delegating.
    @Override
    public void setFlags(int operation, int flag)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
                   PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException
    {
      if (operation == Flags_Field || operation == SetFlagsField)
        flag &= ~2;
      super.setFlags(operation, flag);
    }
    
    public void setIconsFromXFAImageContent()
    {
    }

    @Override
    public boolean setValueFromEStr(String str)
    {
        // Returns false for every input, so callers treat the value as not stored.
        return false;
    }

    @Override
    public String getValueAsEStr()
    {
        return null;
    }

    @Override
    public ASName getType()
    {
        return k_Button;
    }

    @Override
    boolean setCosValue(CosObject value, ASName key)
    {
        // Rejects every Cos value and key alike, so the field dictionary is left untouched.
        return false;
    }

    @Override
    void attachWidget(CosObject annotDict, int pos)
    {
        // Inserting at pos shifts later widgets up, so pos must lie between 0 and the current
        // widget count.
        m_vectorWidgets.add(pos, new CButtonWidget(this, annotDict, pos));
    }
    
}
