/*
 * Wraps a page's additional-actions dictionary, in which key O holds the action for opening the
 * page and key C the action for closing it. Each getter reads its entry as a dictionary and passes
 * it to PDFActionFactory to get the right action subclass; each setter stores an action under the
 * same key. itemInstantiator lets the base class build entries through the same factory. Instances
 * come from getInstance, which reuses a cached wrapper, or from newInstance, which makes an empty
 * dictionary.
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
 * The additional actions of a page: the actions run when the page is opened (O) and closed (C).
 */
public class PDFAdditionalActionsPage extends PDFAdditionalActions
{
    /**
     * Trigger keys, created once and shared by all instances; C here means close, not the field
     * class's calculate.
     */
    private static final ASName k_O = ASName.create("O");
    private static final ASName k_C = ASName.create("C");

    private PDFAdditionalActionsPage(CosObject cosObj) throws PDFInvalidDocumentException
    {
        super(cosObj);
    }

    /**
     * Null gives null; a wrapper made before for the same object is reused.
     */
    public static PDFAdditionalActionsPage getInstance(CosObject cosObj) throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
        {
            return null;
        }
        PDFAdditionalActionsPage actions = PDFCosObject.getCachedInstance(cosObj, PDFAdditionalActionsPage.class);
        if (actions == null)
        {
            actions = new PDFAdditionalActionsPage(cosObj);
        }
        return actions;
    }

    /**
     * A new empty dictionary.
     */
    public static PDFAdditionalActionsPage newInstance(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return new PDFAdditionalActionsPage(PDFCosObject.newCosDictionary(pdfDoc));
    }

    /**
     * Called by the base class to turn each entry into an action, so generic item access and the
     * named getters build the same subclass.
     */
    @Override
    protected PDFAction itemInstantiator(CosObject cosObj)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
        return PDFActionFactory.getInstance(cosObj);
    }

    /**
     * The action run when the page is opened (O), or null.
     */
    public PDFAction getActionOnOpen()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(k_O));
    }

    /**
     * Replaces the O action.
     */
    public void setActionOnOpen(PDFAction action)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(k_O, action);
    }

    /**
     * The action run when the page is closed (C), or null.
     */
    public PDFAction getActionOnClose()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Reads the same C entry that setActionOnClose writes.
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(k_C));
    }

    /**
     * Replaces the C action.
     */
    public void setActionOnClose(PDFAction action)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        setDictionaryValue(k_C, action);
    }
}
