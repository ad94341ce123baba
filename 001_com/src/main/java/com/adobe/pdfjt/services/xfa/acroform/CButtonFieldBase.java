/*
 * Maps text values of button fields to and from the field's V entry, using the field's option list
 * and, when one is bound, an XFA node. setValueFromEStr turns a string into a name: the string's
 * index in the option list if it is listed, otherwise the string itself, or null when it is empty.
 * A write that matches the stored value is skipped. Reads go through getValue and normalizeValue,
 * which turn a null V into Off and an index name back into its option string. When the result is
 * Off, the XFA node can supply an off value or null instead.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosScalar;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldButton;
import com.adobe.pdfjt.pdf.interactive.forms.PDFFieldNode;
import com.adobe.xfa.Node;
import com.adobe.xfa.form.FormField;
import com.adobe.xfa.template.containers.ExclGroup;
import com.adobe.xfa.template.containers.Field;

import java.util.List;

class CButtonFieldBase extends CPDField
{
    /**
     * Name of the unchecked state, shared with subclasses and COnOffWidgetBase; this package
     * compares it with == rather than equals.
     */
    public static final ASName OFF_NAME;
    
    public CButtonFieldBase(final CPDFields cpdFields, final PDFFieldNode pdfFieldNode, final String s) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        super(cpdFields, pdfFieldNode, s);
    }
    
    /**
     * The cast expects the underlying node to be a button node; any other node type throws
     * ClassCastException.
     */
    public PDFFieldButton getFieldButton() throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        return (PDFFieldButton)this.getPDFFieldNode();
    }
    
    /**
     * The key argument is ignored: the object's text value goes through setValueFromEStr, so the
     * string rules there decide what ends up in V.
     */
    @Override
    public boolean setCosValue(final CosObject cosObject, final ASName asName) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        return this.setValueFromEStr(cosObject.textValue());
    }
    
    @Override
    public boolean setValueFromEStr(final String s) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFUnableToCompleteOperationException, PDFFontException {
        final Node xfaField = this.getXFAField(true);
        // b records whether an XFA node is bound; it selects between editing the dictionary
        // directly and calling the superclass setter.
        final boolean b = xfaField != null;
        // With no XFA node, an empty string or the text "Off" stores a null V through the
        // superclass, so no Off name is ever written.
        if (!b && (AFUtils.isNullOrEmpty(s) || CButtonFieldBase.OFF_NAME.asString().equals(s))) {
            return super.setCosValue(this.getCosDoc().createCosNull(), ASName.k_V);
        }
        // Listed values are stored by position: with options ["A","B"], s = "B" gives the name /1.
        final ASName forOption = this.nameForOption(s);
        CosScalar cosScalar = null;
        if (forOption == null) {
            // Unlisted values: empty input becomes null, anything else becomes a name as written,
            // e.g. "Yes" gives /Yes.
            cosScalar = (AFUtils.isNullOrEmpty(s) ? this.getCosDoc().createCosNull() : this.getCosDoc().createCosName(ASName.create(s)));
        }
        else {
            cosScalar = (CosScalar)this.getCosDoc().createCosName(forOption);
        }
        // Compared with the raw V from the superclass, not with this class's normalized value; an
        // equal value means no change and returns false.
        if (AFCosObjEquivalent(cosScalar, super.getValue(ASName.k_V))) {
            return false;
        }
        if (b) {
            final PDFFieldNode pdfFieldNode = this.getPDFFieldNode();
            // An empty string removes V. True is returned only if a V existed and was not /Off,
            // i.e. only when the state actually changed.
            if (AFUtils.isNullOrEmpty(s)) {
                final CosObject dictionaryCosObjectValue = pdfFieldNode.getDictionaryCosObjectValue(ASName.k_V);
                pdfFieldNode.removeValue(ASName.k_V);
                return dictionaryCosObjectValue != null && (dictionaryCosObjectValue.getType() != CosObject.t_Name || ((CosName)dictionaryCosObjectValue).nameValue() != CButtonFieldBase.OFF_NAME);
            }
            // A string equal to the XFA off value is handled like clearing, with the same removal
            // and the same return rule.
            if (xfaField instanceof FormField) {
                final String offValue;
                if ((offValue = ((FormField)xfaField).getOffValue()) != null && offValue.equals(s)) {
                    final CosObject dictionaryCosObjectValue2 = pdfFieldNode.getDictionaryCosObjectValue(ASName.k_V);
                    pdfFieldNode.removeValue(ASName.k_V);
                    return dictionaryCosObjectValue2 != null && (dictionaryCosObjectValue2.getType() != CosObject.t_Name || ((CosName)dictionaryCosObjectValue2).nameValue() != CButtonFieldBase.OFF_NAME);
                }
            }
            // Otherwise the name is written straight into the field dictionary, and a change is
            // always reported.
            pdfFieldNode.getCosDictionary().put(ASName.k_V, (CosObject)cosScalar);
            return true;
        }
        // With no XFA node, the superclass stores the value and decides the result.
        return super.setCosValue(cosScalar, ASName.k_V);
    }
    
    /**
     * Turns an index name back into an option string, e.g. /2 gives the third option. Only names
     * starting with a digit are tried. A name such as "2a", or one too large for an int, fails to
     * parse and yields null. The name must be non-empty for charAt(0).
     */
    private CosObject optionFromName(final ASName asName) throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final String asString = asName.asString();
        final char char1 = asString.charAt(0);
        try {
            if (Character.isDigit(char1)) {
                return this.optionAt(Integer.parseInt(asString));
            }
        }
        catch (NumberFormatException ex) {}
        return this.getCosDoc().createCosNull();
    }
    
    /**
     * Returns entry n of the option array only when that entry is a string. No array, an index
     * past the end, or a non-string entry all give null.
     */
    private CosObject optionAt(final int n) throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final CosObject optionValue = this.getFieldButton().getOptionValue();
        if (optionValue != null && optionValue.getType() == CosObject.t_Array && n < ((CosArray)optionValue).size()) {
            final CosObject value = ((CosArray)optionValue).get(n);
            if (value.getType() == CosObject.t_String) {
                return value;
            }
        }
        return this.getCosDoc().createCosNull();
    }
    
    /**
     * indexOf uses equals, so for duplicate options the first match wins. A missing or empty list,
     * or no match, returns null, and the caller then stores s itself.
     */
    private ASName nameForOption(final String s) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        final List optionList = this.getFieldButton().getOptionList();
        if (optionList != null && !optionList.isEmpty()) {
            final int index = optionList.indexOf(s);
            if (index != -1) {
                return ASName.create(Integer.toString(index));
            }
        }
        return null;
    }
    
    @Override
    protected String getValueAsEStr() throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFFontException {
        // Reads through this class's getValue, so the string reflects the normalization and the
        // XFA off value.
        return this.cosToEStr(this.getValue(ASName.k_V));
    }
    
    /**
     * The key is ignored and V is always read. When the normalized value is Off, an XFA exclusion
     * group yields null, and a field with an off value yields that value as a string. Any XFA node
     * that is not an ExclGroup is cast to Field.
     */
    @Override
    protected CosObject getValue(final ASName asName) throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException {
        final CosObject normalizeValue = this.normalizeValue(super.getValue(ASName.k_V));
        if (normalizeValue.getType() == CosObject.t_Name && ((CosName)normalizeValue).nameValue() == CButtonFieldBase.OFF_NAME) {
            final Node xfaField = this.getXFAField(true);
            if (xfaField != null) {
                if (xfaField instanceof ExclGroup) {
                    return this.getCosDoc().createCosNull();
                }
                final Field field = (Field)xfaField;
                final String offValue;
                if ((offValue = field.getOffValue()) != null) {
                    return this.getCosDoc().createCosString(offValue);
                }
            }
        }
        return normalizeValue;
    }
    
    /**
     * Expects V to be null or a name; any other type fails the CosName cast. Null becomes /Off. A
     * name that maps to an option string is replaced by that string; any other name is returned
     * unchanged.
     */
    private CosObject normalizeValue(final CosObject cosObject) throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        if (cosObject.getType() == CosObject.t_Null) {
            return this.getCosDoc().createCosName(CButtonFieldBase.OFF_NAME);
        }
        final CosObject optionFromName = this.optionFromName(((CosName)cosObject).nameValue());
        if (optionFromName.getType() == CosObject.t_Null) {
            return cosObject;
        }
        return optionFromName;
    }
    
    private String cosToEStr(final CosObject cosObject) throws PDFCosParseException, PDFIOException, PDFSecurityException {
        return AFUtils.getStringValue(cosObject);
    }
    
    @Override
    public CosObject getDefaultValue() throws PDFCosParseException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
        // Same substitution as getValue, but it starts from the superclass default value and casts
        // the XFA node to FormField instead of Field.
        final CosObject normalizeValue = this.normalizeValue(super.getDefaultValue());
        if (normalizeValue.getType() == CosObject.t_Name && ((CosName)normalizeValue).nameValue() == CButtonFieldBase.OFF_NAME) {
            final Node xfaField = this.getXFAField(true);
            if (xfaField != null) {
                if (xfaField instanceof ExclGroup) {
                    return this.getCosDoc().createCosNull();
                }
                final String offValue;
                if ((offValue = ((FormField)xfaField).getOffValue()) != null) {
                    return this.getCosDoc().createCosString(offValue);
                }
            }
        }
        return normalizeValue;
    }
    
    static {
        OFF_NAME = ASName.create("Off");
    }
}
