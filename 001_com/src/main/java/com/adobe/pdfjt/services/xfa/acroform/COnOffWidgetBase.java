/*
 * Base for two-state widgets. initState learns the widget's on-state name from the keys of its
 * normal appearance dictionary. updateState then sets AS to that name when the field's V equals
 * it, and to Off otherwise. initState must run before isChecked or updateState: until then
 * currentState is null and no name value matches.
 */
package com.adobe.pdfjt.services.xfa.acroform;

import com.adobe.internal.util.ArrayListStack;
import com.adobe.pdfjt.core.cos.CosContainerValuesIterator;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.traverser.GeneralDispatcher;
import com.adobe.pdfjt.core.traverser.GeneralTraverser;
import com.adobe.pdfjt.core.types.ASName;

abstract class COnOffWidgetBase extends CStatefulWidget
{
    /**
     * Fallback on-state name, used when the normal appearance is not a dictionary.
     */
    private static final ASName ON_NAME;
    /**
     * On-state name found by initState; it is matched against V by identity, not equals.
     */
    protected ASName currentState;
    
    public COnOffWidgetBase(final CosObject cosObject, final int n) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException {
        super(cosObject, n);
    }
    
    // Takes the first key of the normal appearance dictionary that is not Off as the on state.
    protected void initState() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFFontException, PDFInvalidParameterException {
        final CosObject normalAppearance = this.getAppearanceEntry(ASName.k_N, null);
        // Only a dictionary of per-state appearances can yield a name; a stream or a missing entry
        // takes the fallback.
        if (normalAppearance.getType() == CosObject.t_Dictionary) {
            new GeneralTraverser(new GeneralDispatcher() {
                @Override
                public boolean startDispatch(final CosContainerValuesIterator.Entry entry, final ArrayListStack list, final boolean b) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
                    return false;
                }
                
                @Override
                public boolean continueTraversing(final PDFInvalidDocumentException ex) {
                    return true;
                }
                
                @Override
                public boolean isCandidate(final CosContainerValuesIterator.Entry entry, final ArrayListStack list, final boolean b) {
                    return true;
                }
                
                @Override
                public boolean finishDispatch(final CosContainerValuesIterator.Entry entry, final ArrayListStack list) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException {
                    // recordState returns true for null or Off keys and false once it stores a
                    // name, and that result goes back to the traverser.
                    return COnOffWidgetBase.this.recordState(entry.getKey());
                }
            }).traverseCosGraph((CosDictionary)normalAppearance, null);
        }
        else {
            // With no state dictionary to read, the widget assumes /Yes as its on state.
            COnOffWidgetBase.this.currentState = COnOffWidgetBase.ON_NAME;
        }
    }
    
    /**
     * Example: with keys Off and Choice1, Off returns true and is skipped, then Choice1 is stored
     * and false is returned. If Off is the only key, currentState keeps its earlier value.
     */
    private boolean recordState(final ASName currentState) {
        if (currentState == null || currentState == CButtonFieldBase.OFF_NAME) {
            return true;
        }
        COnOffWidgetBase.this.currentState = currentState;
        return false;
    }
    
    public boolean isChecked() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException, PDFFontException {
        return this.matchesOn(this.getField().CPDField_getValue(ASName.k_V));
    }
    
    private boolean matchesOn(final CosObject cosObject) {
        // A null value, a non-name value such as a string, or a different name all count as not
        // checked.
        return cosObject != null && cosObject.getType() == CosObject.t_Name && this.currentState == ((CosName)cosObject).nameValue();
    }
    
    public void updateState() throws PDFCosParseException, PDFIOException, PDFSecurityException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFFontException {
        // AS is always rewritten, to the on name when checked and to /Off otherwise, so every
        // widget of a field follows the current V.
        this.setAppearanceState(this.isChecked() ? this.currentState : CButtonFieldBase.OFF_NAME);
    }
    
    static {
        ON_NAME = ASName.create("Yes");
    }
}
