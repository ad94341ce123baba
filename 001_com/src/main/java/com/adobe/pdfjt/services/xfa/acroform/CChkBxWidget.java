/*
 * A check-box widget that caches its display state and computes it lazily. getCurrentState fills
 * the cache on first use from the owning field's XFA node: it picks neutral when the XFA UI allows
 * it and the raw value equals the neutral value, otherwise on when isChecked holds, otherwise off.
 * resetState empties the cache so the next query recomputes, and applyValue hands off to
 * updateState instead of storing the value.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.xfa.Element;
import com.adobe.xfa.Node;
import com.adobe.xfa.XFA;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.template.containers.Field;
import com.adobe.xfa.template.ui.UI;

class CChkBxWidget extends COnOffWidgetBase
{
    public CChkBxWidget(CCheckBoxField field,CosObject annotDict, int pos)
            throws PDFInvalidDocumentException, 
                   PDFIOException, 
                   PDFSecurityException, 
                   PDFFontException,
                   PDFInvalidParameterException 
    {
        super(annotDict, pos);
        this.field = field;
        initState();
    }

    @Override
    public CPDField getField()
    {
        return field;
    }

    public enum CurrentState
    {
        kUnknown,
        kOff,
        kNeutral,
        kOn
    }

    /**
     * Returns true only when the field has an XFA node with a ui element whose inner element is a
     * check button and whose allow-neutral enum equals the given constant; any missing step
     * returns false.
     */
    private boolean isNeutralAllowed()
    {
        Node fieldNode = getField().getXFAField(true);
        if (fieldNode == null)
            return false;

        assert (fieldNode instanceof FormField);

        UI ui = (UI) ((FormField) fieldNode).peekElement(XFA.UITAG,false,0);

        if (ui == null)
            return false;

        Node uiNode = ui.getUIElement(true);

        return (uiNode != null &&
                uiNode.isSameClass(XFA.CHECKBUTTONTAG) &&
                ((Element)uiNode).getEnum(XFA.ALLOWNEUTRALTAG) ==
                           1074003969);
    }

    public CurrentState getCurrentState()
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException, PDFFontException
    {
        // kUnknown means not yet computed; the result is kept in state and returned unchanged
        // until resetState runs.
        if (state == CurrentState.kUnknown)
        {
            state = CurrentState.kOff;
            if (isNeutralAllowed())
            {
                Field fieldNode =
                        (Field) getField().getXFAField(true);
                if (fieldNode != null)
                {
                    String neutralValue = fieldNode.getNeutralValue();
                    if ((neutralValue != null)
                            && fieldNode.getRawValue().equals(neutralValue))
                    {
                        state = CurrentState.kNeutral;
                    }
                }
            }
            // isChecked is consulted only when neutral was not chosen, so a neutral value takes
            // precedence over a checked one.
            if ((state == CurrentState.kOff) && isChecked())
                state = CurrentState.kOn;
        }

        return state;
    }

    void resetState()
    {
        state = CurrentState.kUnknown;
    }

    @Override
    public void applyValue(String value, boolean fFromNode)
            throws PDFCosParseException, PDFIOException, PDFSecurityException,
                   PDFInvalidDocumentException, PDFInvalidParameterException, PDFFontException
    {
        updateState();
    }

//  members

    CCheckBoxField      field;
    /**
     * Starts unknown so the first getCurrentState call computes it.
     */
    CurrentState        state = CurrentState.kUnknown;

}
