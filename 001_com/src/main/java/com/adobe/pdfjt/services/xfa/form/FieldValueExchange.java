/*
 * Pushes the current value of one XFA form node into its paired AcroForm field and regenerates the
 * field's appearance when needed. updateAcroField picks the value by node kind. Buttons refresh
 * their icons from XFA image content. Other fields use rich text, raw choice-list values or
 * formatted values, and exclusion groups use their raw value. applyValue then writes that string
 * into the AcroForm field and decides whether new appearances are required. Updating the XFA side
 * from the AcroForm field is not supported.
 */
package com.adobe.pdfjt.services.xfa.form;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldText;
import com.adobe.pdfjt.services.xfa.acroform.CButtonField;
import com.adobe.pdfjt.services.xfa.acroform.CPDField;
import com.adobe.xfa.Node;
import com.adobe.xfa.XFA;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.service.renderer.FormUtils;
import com.adobe.xfa.template.containers.ExclGroup;
import com.adobe.xfa.template.ui.UI;
import com.adobe.xfa.ut.ExFull;
import com.adobe.xfa.ut.ResId;
import com.adobe.xfa.ut.StringHolder;
import com.adobe.xfa.ut.StringUtils;

public class FieldValueExchange
{
    /**
     * Required; the constructor asserts it is non-null.
     */
    private Node node;
    private CPDField pdField;
    private DocumentContext documentContext;

    public FieldValueExchange(DocumentContext documentContext, CPDField pdField, Node node)
    {
        this.node = node;
        this.pdField = pdField;
        this.documentContext = documentContext;
        assert (this.node != null);
    }

    public void updateAcroField()  throws PDFInvalidDocumentException,
                                          PDFIOException,
                                          PDFSecurityException,
                                          PDFInvalidParameterException,
                                          PDFUnableToCompleteOperationException,
                                          PDFFontException

    {
        if (this.node == null)
            return;

        // A null document context does not block the update; only an explicit refusal of form
        // updates does.
        if (documentContext != null && !documentContext.getAllowFormUpdate())
            return;

        if (node instanceof FormField)
        {
            assert(pdField != null);

            if (pdField.getType() == CPDField.k_Button)
            {
                ((CButtonField)pdField).setIconsFromXFAImageContent();
            }
            else
            {
                final FormField field = (FormField)node;
                
                final StringHolder valueHolder = new StringHolder();
                
                // The helper fills valueHolder with the rich-text content and returns true for
                // rich-text fields, in which case that content is applied unchanged.
                if (!isRichTextField(field, valueHolder))
                {
                    // Choice lists send the raw value, other fields the formatted display value.
                    if(isChoiceList(field))
                        valueHolder.value = field.getRawValue();
                    else
                        valueHolder.value = field.getFormattedValue();
                    
                    // A plain value going into an AcroForm field flagged as rich text is converted
                    // to XHTML; an empty string is passed on as is.
                    if(!"".equals(valueHolder.value)
                            && (pdField.getFlags() & PDFFieldText.kRichText) > 0)
                    {
                        valueHolder.value = StringUtils.toXHTML(valueHolder.value, true);
                    }
                }
                
                applyValue(valueHolder.value);
            }
        }
        else if (node instanceof ExclGroup)
        {
            
            applyValue(((ExclGroup) node).getRawValue());
        }
    }
    
    private void applyValue(String val) throws PDFInvalidDocumentException,
                                               PDFIOException,
                                               PDFSecurityException,
                                               PDFInvalidParameterException,
                                               PDFUnableToCompleteOperationException,
                                               PDFFontException
    {
        // A text field whose V entry is a dictionary is left untouched.
        if ((pdField.getType() == ASName.k_Tx)
            && (pdField.CPDField_getValue(ASName.k_V).getType() == CosObject.t_Dictionary))
        {
            return;
        }
        else
        {
            // needUpdate is true when setting the value reports that appearances must be rebuilt.
            boolean needUpdate = pdField.setValueFromEStr(val);
            
            
            // Clearing a list box to empty can report no change even while NeedAppearances is on.
            // In that case the appearance is rebuilt anyway, and the document is told to write
            // NeedAppearances as explicit false after load.
            if (!needUpdate
                    && pdField.getType() == CPDField.k_ListBox
                    && StringUtils.isEmpty(val)
                    && documentContext.getNeedAppearances())
            {
                needUpdate = true;
                
                documentContext.setNeedAppearancesToExplicitFalseAfterLoad(true);
            }

            if (needUpdate)
                pdField.generateAppearances(null, false);
        }
    }
    
    private boolean isChoiceList(FormField node)
    {
        if (node != null)
        {
            // Looks only at the first ui child; the field counts as a choice list when that
            // child's active UI element is a choiceList.
            final UI uiChild = ((UI)node.getElement(XFA.UITAG, 0));

            if (uiChild != null && uiChild.getUIElement(false).isSameClass(XFA.CHOICELISTTAG))
            {
                return true;
            }
        }

        return false;
    }


    private boolean isRichTextField(FormField field, StringHolder valueHolder)
    {
        return FormUtils.getRichTextField(field, valueHolder);
    }

    /**
     * Always throws an unsupported-operation error, whatever the arguments.
     */
    public boolean updateXFAField(String newState, boolean rich)
    {
        throw new ExFull(ResId.UNSUPPORTED_OPERATION);
    }
}
