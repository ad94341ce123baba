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
 * AdditionalActionsDocument dictionary
 */
public class PDFAdditionalActionsDocument extends PDFAdditionalActions
{
    /**
     * Will close trigger event name.
     */
    final static ASName willCloseKey = ASName.create("WC");

    /**
     * Will save trigger event name.
     */
    final static ASName willSaveKey = ASName.create("WS");

    /**
     * Did save trigger event name.
     */
    final static ASName didSaveKey = ASName.create("DS");

    /**
     * Will print trigger event name.
     */
    final static ASName willPrintKey = ASName.create("WP");

    /**
     * Did print trigger event name.
     */
    final static ASName didPrintKey = ASName.create("DP");

    /**
     * Constructs an PDFAdditionalActionsDocument dictionary
     * for a given object.
     *
     * @param    cosObj    The raw PDF object (must resolve to a
     *                      dictionary) to be associated with this
     *                      instance of the PDFAdditionalAction dictionary.
     * @throws    PDFInvalidDocumentException
     *                If the document is found to be invalid.
     */
    private PDFAdditionalActionsDocument(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        // Private, so instances come only from getInstance or newInstance, and outside code cannot
        // skip the cache lookup in getInstance.
        super(cosObj);

    }

    /**
     * Backs newInstance with a fresh dictionary created in pdfDoc.
     */
    private PDFAdditionalActionsDocument(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException
    {
        super(PDFCosObject.newCosDictionary(pdfDoc));
    }

    /**
     * Returns null when there is no object. Otherwise it returns a wrapper for cosObj, reusing one
     * already cached for this class when available.
     */
    public static PDFAdditionalActionsDocument
    getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        if (PDFCosObject.checkNullCosObject(cosObj) == null) {
            return null;
        }          
        // The lookup is by object and class; a miss gives null and falls through to construction
        // below.
        PDFAdditionalActionsDocument pdfAADoc  = PDFCosObject.getCachedInstance(cosObj, PDFAdditionalActionsDocument.class);
       
        // A new wrapper is constructed only on a cache miss.
        if (pdfAADoc == null) {
            pdfAADoc = new PDFAdditionalActionsDocument(cosObj);
        }        
        return pdfAADoc;
        
    }

    /**
     * Always builds a new, empty dictionary. No cache lookup is involved and no trigger entries
     * are set.
     */
    public static PDFAdditionalActionsDocument newInstance(PDFDocument pdfDoc)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        return new PDFAdditionalActionsDocument(pdfDoc);
    }

    /**
     * Creates the action object for an entry of this dictionary.
     *
     * @param    cosObj    The cosObject associated with the entry in
     *                      the dictionary.
     * @return    a new PDFAction object.
     * @throws    PDFInvalidDocumentException
     *                If the document is found to be invalid.
     */
    @Override
    protected PDFAction itemInstantiator(CosObject cosObj)
        throws PDFInvalidDocumentException, PDFIOException,
        PDFSecurityException, PDFInvalidParameterException
    {
        // Delegates to the factory, so entries reached through the base class are built the same
        // way the getters below build them.
        return PDFActionFactory.getInstance(cosObj);
    }


   /**
     * Returns the action to be performed on closing the document.
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     * @return Action to be executed.
     */
    public PDFAction getActionOnClosing()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // The WC entry runs before the document closes. The getters in this class also declare
        // PDFInvalidParameterException, which the setters do not.
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(
                willCloseKey));
    }

    /**
     * Sets the action to be performed on closing the document.
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     */
    public void setActionOnClosing(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Replaces any existing WC entry.
        setDictionaryValue(willCloseKey, action);
    }

    /**
     * Returns the action to be performed upon saving the document.
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     * @return Action to be executed.
     */
    public PDFAction getActionOnSaving()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // The WS entry runs before the document is saved.
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(
                willSaveKey));
    }

    /**
     * Sets the action to be performed before the document is saved.
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     */
    public void setActionOnSaving(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Replaces any existing WS entry.
        setDictionaryValue(willSaveKey, action);
    }


    /**
     * Returns the action to be performed after the document has been saved.
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     * @return Action to be executed.
     */
    public PDFAction getActionAfterSaving()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // The DS entry runs after the document has been saved.
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(
                didSaveKey));
    }

    /**
     * Sets the action to be performed after the document has been saved.
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     */
    public void setActionAfterSaving(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Replaces any existing DS entry.
        setDictionaryValue(didSaveKey, action);
    }

    /**
     * Returns the action to be performed before the document is printed.
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     * @return Action to be executed.
     */
    public PDFAction getActionOnPrinting()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // The WP entry runs before the document is printed.
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(
                willPrintKey));
    }

    /**
     * Sets the action to be performed before the document is printed.
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     */
    public void setActionOnPrinting(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Replaces any existing WP entry.
        setDictionaryValue(willPrintKey, action);
    }


    /**
     * Returns the action to be performed after the document has been printed.
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     * @return Action to be executed.
     */
    public PDFAction getActionAfterPrinting()
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException,
               PDFInvalidParameterException
    {
        // The DP entry runs after the document has been printed.
        return PDFActionFactory.getInstance(getDictionaryDictionaryValue(
                didPrintKey));
    }

    /**
     * Sets the action to be performed after the document has been printed.
     *
     * @throws PDFInvalidDocumentException
     *                      If the document is corrupt.
     */
    public void setActionAfterPrinting(PDFAction action)
        throws PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException
    {
        // Replaces any existing DP entry.
        setDictionaryValue(didPrintKey, action);
    }
}
