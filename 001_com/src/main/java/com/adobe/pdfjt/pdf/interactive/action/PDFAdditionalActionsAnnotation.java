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
 * AdditionalActionsAnnotation dictionary
 */

public class PDFAdditionalActionsAnnotation extends PDFAdditionalActions
{
     /**
       Page open trigger event name (<b>PO</b>)
    */
    final static ASName pageOpenKey = ASName.create("PO");
    
     /**
       Page close trigger event name (<b>PC</b>)
    */
    final static ASName pageCloseKey = ASName.create("PC");
    
     /**
       Page visible trigger event name (<b>PV</b>)
    */
    final static ASName pageVisibleKey = ASName.create("PV");
    
     /**
       Page invisible trigger event name (<b>PI</b>)
    */
    final static ASName pageInvisibleKey = ASName.create("PI");
    
    /**
     * Constructs an PDFAdditionalActionsAnnotation dictionary
     * for a given object.
     *
     * @param	cosObj	The raw PDF object (must resolve to a
     *				      dictionary) to be associated with this
     *				      instance of the PDFAdditionalAction dictionary.
     * @throws	PDFInvalidDocumentException
     *				If the document is found to be invalid.
     */
    protected PDFAdditionalActionsAnnotation(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        // Wraps an existing dictionary rather than creating one. It is protected, so subclasses
        // can reuse it, while other code goes through getInstance.
        super(cosObj);

    }

    /**
     * Creates a new, empty dictionary owned by pdfDoc. It is reachable only through newInstance.
     */
    private PDFAdditionalActionsAnnotation(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        super(PDFCosObject.newCosDictionary(pdfDoc));

    }

    /**
     * Returns a wrapper around cosObj, or null when there is no object to wrap. No cached wrapper
     * is looked up here, so every call builds a new instance over the same dictionary.
     */
    public static PDFAdditionalActionsAnnotation getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        // This check runs first so that a missing entry yields null instead of a wrapper over
        // nothing.
        if (PDFCosObject.checkNullCosObject(cosObj) == null) {
            return null;
        }        
        return new PDFAdditionalActionsAnnotation(cosObj);
    }

    /**
     * The new dictionary starts with no trigger entries; callers add them through the setters
     * below.
     */
    public static PDFAdditionalActionsAnnotation newInstance(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        return new PDFAdditionalActionsAnnotation(pdfDoc);
    }


    /**
     * Creates the action object for an entry of this dictionary.
     *
     * @param	cosObj	The cosObject associated with the entry in
     *				      the dictionary.
     * @return	a new PDFAction object.
     * @throws	PDFInvalidDocumentException
     *				If the document is found to be invalid.
     */
    @Override
    protected PDFAction itemInstantiator(CosObject cosObj)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException, PDFInvalidParameterException
    {
        // Delegates to the factory, so entries reached through the base class are built the same
        // way the individual getters build them.
        return PDFActionFactory.getInstance(cosObj);
    }


    /**
     * Reads the E entry, the action run when the cursor enters the annotation area. The looked-up
     * dictionary is handed to the factory unchanged.
     */
    public PDFAction getActionOnCursorEnters()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        return PDFActionFactory.getInstance(
                   getDictionaryDictionaryValue(ASName.k_E));
    }

    /**
     * Writes the E entry, replacing any action already stored under that key.
     */
    public void setActionOnCursorEnters(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_E, action);
    }

    /**
     * The X entry holds the action run when the cursor exits the annotation area.
     */
    public PDFAction getActionOnCursorExits()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
    return PDFActionFactory.getInstance(
               getDictionaryDictionaryValue(ASName.k_X));
    }


    /**
     * Writes the X entry that getActionOnCursorExits reads.
     */
    public void setActionOnCursorExits(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_X, action);
    }

    /**
     * The D entry holds the action run when the mouse button is pressed inside the annotation.
     */
    public PDFAction getActionOnButtonDown()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
    return PDFActionFactory.getInstance(
               getDictionaryDictionaryValue(ASName.k_D));
    }


    public void setActionOnButtonDown(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_D, action);
    }

    /**
     * The U entry holds the action run when the mouse button is released inside the annotation.
     */
    public PDFAction getActionOnButtonUp()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
    return PDFActionFactory.getInstance(
               getDictionaryDictionaryValue(ASName.k_U));
    }


    public void setActionOnButtonUp(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        setDictionaryValue(ASName.k_U, action);
    }

    /**
     * Returns the action for PO(Page Open) Additional Action
     * available in Annotation Dictionary (<b>PO</b>)
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     * @return Action to be executed.
     */
    public PDFAction getActionOnPageOpen()
        throws PDFInvalidDocumentException,
                   PDFIOException, PDFSecurityException
    {
        // Page triggers use the keys declared at the top of this class. Each getter and its setter
        // share one key, so changing a key string moves both.
        return  PDFActionFactory.getInstance(
             getDictionaryDictionaryValue(pageOpenKey));
    }

    /**
     * Sets the action for PO(Page Open) Additional action
     * available in Annotation Dictionary (<b>PO</b>)
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     */
    public void setActionOnPageOpen(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        setDictionaryValue(pageOpenKey, action);
    }

    /**
     * Returns the action for PC(Page Close) Additional Action 
     * available in Annotation Dictionary (<b>PC</b>)
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     * @return Action to be executed.
     */
    public PDFAction getActionOnPageClose()
        throws PDFInvalidDocumentException,
                   PDFIOException, PDFSecurityException
    {
        return  PDFActionFactory.getInstance(
             getDictionaryDictionaryValue(pageCloseKey));
    }

    /**
     * Sets the action for PC(Page Close) Additional action 
     * available in Annotation Dictionary (<b>PC</b>)
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     */
    public void setActionOnPageClose(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        setDictionaryValue(pageCloseKey, action);
    }

    /**
     * Returns the action for PV(Page Visible) Additional Action 
     * available in Annotation Dictionary (<B>PV</B>)
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     * @return Action to be executed.
     */
    public PDFAction getActionOnPageVisable()
        throws PDFInvalidDocumentException,
                   PDFIOException, PDFSecurityException
    {
        return  PDFActionFactory.getInstance(
             getDictionaryDictionaryValue(pageVisibleKey));
    }

    /**
     * Sets the action for PV(Page Visible) Additional action 
     * available in Annotation Dictionary (<B>PV</B>)
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     */
    public void setActionOnPageVisable(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Stored under PV, the same entry getActionOnPageVisable reads.
        setDictionaryValue(pageVisibleKey, action);
    }

    /**
     * Returns the action for PI(Page Invisible) Additional Action 
     * available in Annotation Dictionary (<b>PI</b>)
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     * @return Action to be executed.
     */
    public PDFAction getActionOnPageInvisible()
        throws PDFInvalidDocumentException,
                   PDFIOException, PDFSecurityException
    {
        return  PDFActionFactory.getInstance(
             getDictionaryDictionaryValue(pageInvisibleKey));
    }

    /**
     * Sets the action for PI(Page Invisible) Additional action 
     * available in Annotation Dictionary (<b>PI</b>)
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     */
    public void setActionPageOnInvisible(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        setDictionaryValue(pageInvisibleKey, action);
    }
}
