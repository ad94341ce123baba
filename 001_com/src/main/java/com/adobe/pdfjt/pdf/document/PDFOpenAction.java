package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionFactory;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationExplicit;

/**
 * The top-level /OpenAction dictionary entry.
 */
public class PDFOpenAction extends PDFCosObject
{
    /**
     * Returns a PDFOpenAction for the supplied CosObject. An open action
     * can be either a dictionary or data for an explicit destination.
     * @param  cosObject   CosObject for the Open action -- either a Dictionary
     *                     or CosArray
     * @return             The PDFOpenAction, or null if the CosObject is null
     * @throws PDFInvalidDocumentException
     */
    public static PDFOpenAction getInstance(final CosObject cosObject) 
        throws PDFInvalidDocumentException
    {
        // A null CosObject yields null rather than an exception, so an absent /OpenAction entry
        // can be passed straight through.
        if (checkNullCosObject(cosObject) == null) {
            return null;
        }
        // Reuses a cached wrapper for this CosObject when one exists; otherwise a new one is
        // built.
        PDFOpenAction openAction = getCachedInstance(cosObject, PDFOpenAction.class);
        if (openAction == null) {
            openAction = new PDFOpenAction(cosObject);
        }
        return openAction;
    }

    /**
     * Creates a new PDFOpenAction for the supplied PDFDocument. An open action
     * can be represented as either a dictionary or CosArray, based on the 
     * type of the supplied action.
     * @param  document  The PDFDocument to create the action for
     * @param  action    The PDFAction to use for the open action
     * @return           A new PDFOpenAction or null if action is null
     * @throws PDFInvalidDocumentException  
     * @throws PDFIOException               
     * @throws PDFSecurityException         
     */
    public static PDFOpenAction newInstance(final PDFDocument document,
                                            final PDFAction action)
        throws PDFInvalidDocumentException, 
               PDFIOException,
               PDFSecurityException  
    {
        if (action == null) {
            return null;
        }
        // The wrapper holds the action's own CosObject. Whether it reports as an action is decided
        // by that object's type in the constructor, not by which newInstance overload was called.
        CosObject cosObject = action.getCosObject();
        return new PDFOpenAction(cosObject);
    }

    /**
     * Creates a new PDFOpenAction for the supplied PDFDocument. The 
     * PDFDestinationExplicit is written as an array of objects to be used
     * as an open action.
     * @param  document     The PDFDocument to create the action for
     * @param  destination  The PDFDestinationExplicit to set as the Open
     *                      Action.
     * @return              A new PDFOpenAction or null if destination is null
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
    public static PDFOpenAction newInstance(final PDFDocument document,
                                            final PDFDestinationExplicit destination)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        if (destination == null) {
            return null;
        }
        // Classification again follows the CosObject type: if this object were a dictionary,
        // isAction would be true despite the destination argument.
        final CosObject cosObject = destination.getCosObject();
        return new PDFOpenAction(cosObject);
    }

    /**
     * Constructor for PDFOpenAction.
     * @param  cosObject  CosObject of the open action
     * @throws PDFInvalidDocumentException  
     */
    private PDFOpenAction(final CosObject cosObject)
        throws PDFInvalidDocumentException
    {
        super(cosObject);
        // Fixed once at construction. Any dictionary counts as an action, and every other object
        // kind, an array or anything else, counts as a destination, so isAction and isDestination
        // are always exact opposites.
        actionFlag = (cosObject instanceof CosDictionary);
    }

    /**
     * Returns true if the Open Action is a dictionary that represents a
     * PDFAction.
     * @return  True if the Open Action is an action-dictionary
     */
    public boolean isAction()
    {
        return actionFlag;
    }

    /**
     * Returns true if the Open Action is an explicit destination.
     * @return  True if the Open Action is an explicit destination
     */
    public boolean isDestination()
    {
        // True for every non-dictionary object, not only arrays.
        return !actionFlag;
    }

    /**
     * Returns the Open action if the open action is a PDFAction.
     * @return              PDFAction if the open action is an action-dictionary,
     *                      null if the open action is a destination
     * @throws PDFCosParseException  Throws PDFCosParseException if 
     *                      the action cannot be parsed. 
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException
     * @throws PDFSecurityException 
     */
    public PDFAction getAction()
        throws PDFCosParseException, 
               PDFInvalidDocumentException, 
               PDFIOException,
               PDFSecurityException
    {
        if (actionFlag) {
            // Reached only for dictionaries; the factory may still throw PDFCosParseException if
            // the dictionary does not parse as an action.
            return PDFActionFactory.getInstance(getCosObject());
        }
        return null;
    }

    /**
     * Returns the Open action as a PDFDestinationExplicit if the open action
     * is a destination.
     * @return                      PDFDestinationExplicit if the open action 
     *                              is a destination, null if the open action 
     *                              is a dictionary
     * @throws PDFInvalidDocumentException 
     * @throws PDFIOException              
     * @throws PDFSecurityException        
     */
    public PDFDestinationExplicit getDestination()
        throws PDFInvalidDocumentException, 
               PDFIOException,
               PDFSecurityException 
    {
        if (!actionFlag) {
            // Reached only for non-dictionary objects; an action-dictionary returns null here
            // instead of an exception.
            return PDFDestinationExplicit.getInstance(getCosObject());
        }
        return null;
    }

    private final boolean actionFlag;
}
