/*
 * Wraps a form field's additional-actions dictionary, in which each of the keys K, F, V and C
 * holds one action. Every getter reads its entry as a dictionary and passes it to
 * PDFActionFactory, which picks the action subclass; each setter stores an action under the same
 * key. itemInstantiator gives the base class the same factory for its generic item access, so an
 * entry reads the same way by either route. Instances come from getInstance, which reuses a cached
 * wrapper, or from newInstance, which makes an empty dictionary in the document.
 */
package com.adobe.pdfjt.pdf.interactive.action;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The additional actions of a form field: the JavaScript actions run on a keystroke (K), before the value is formatted for display (F), when the value has changed (V) and to recalculate it (C).
 */
public class PDFAdditionalActionsField extends PDFAdditionalActions
{
    /**
     * Trigger keys, created once and shared by all instances; here C means calculate, unlike the C
     * key in the page actions class.
     */
    private static final ASName k_K = ASName.create("K");
    private static final ASName k_F = ASName.create("F");
    private static final ASName k_V = ASName.create("V");
    private static final ASName k_C = ASName.create("C");

    private PDFAdditionalActionsField(CosObject cosObj) throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

    /**
     * Null gives null; a wrapper made before for the same object is reused.
     */
    public static PDFAdditionalActionsField getInstance(CosObject cosObj) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
        {
            return null;
        }
        PDFAdditionalActionsField actions = PDFCosObject.getCachedInstance(cosObj, PDFAdditionalActionsField.class);
        if (actions == null)
        {
            actions = new PDFAdditionalActionsField(cosObj);
        }
        return actions;
    }

    /**
     * A new empty dictionary.
     */
    public static PDFAdditionalActionsField newInstance(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAdditionalActionsField(PDFCosObject.newCosDictionary(pdfDoc));
    }

    /**
     * Called by the base class to turn each entry into an action; the factory gets only the
     * entry's object, so the action type comes from that object and not from the key it sits
     * under.
     */
    @Override
    protected PDFAction itemInstantiator(CosObject cosObj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        return PDFActionFactory.getInstance(cosObj);
    }

    /**
     * The action of the given trigger, or null.
     */
    public PDFAction getAction(ASName trigger)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // General form of the named getters: getAction with K reads the same entry as
        // getActionOnKeystroke, and any other key can be passed as well.
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(trigger));
    }

    /**
     * The action run when the user types in the field (K), or null.
     */
    public PDFAction getActionOnKeystroke()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(k_K));
    }

    /**
     * Replaces the K action.
     */
    public void setActionOnKeystroke(PDFAction action)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Writes under K, the key that getActionOnKeystroke and getAction with K read.
        setDictionaryValue(k_K, action);
    }

    /**
     * The action run before the value is formatted for display (F), or null.
     */
    public PDFAction getActionOnFormat()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(k_F));
    }

    /**
     * Replaces the F action.
     */
    public void setActionOnFormat(PDFAction action)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(k_F, action);
    }

    /**
     * The action run when the value has changed, to validate it (V), or null.
     */
    public PDFAction getActionOnChange()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // V is read like every other trigger: its dictionary goes through the same factory.
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(k_V));
    }

    /**
     * Replaces the V action.
     */
    public void setActionOnChange(PDFAction action)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(k_V, action);
    }

    /**
     * The action run to recalculate the value when another field changes (C), or null.
     */
    public PDFAction getActionOnCalculate()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(k_C));
    }

    /**
     * Replaces the C action.
     */
    public void setActionOnCalculate(PDFAction action)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(k_C, action);
    }
}
