package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The PDFTransformParametersFieldMDP encapsulates form field locking and signature
 * transform parameter access specific methods. The class provides access methods to
 * a lock dictionary's fieldmdp values.
 *
 * The constants of this class enumerate FieldMDP specific parameters. This is the
 * class used when signature transform is 'FieldMDP'
 *
 * @see PDFTransform
 * @see PDFLockDictionary
 */

public class PDFTransformParametersFieldMDP extends PDFTransformParameters 
{
    /**
     * Prevent direct instantiation
     *
     */
    private PDFTransformParametersFieldMDP(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);
    }

    /**
     * Returns the cached instance for the given CosObject, or a new one.
     */
    static PDFTransformParametersFieldMDP getInstance(final CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        
        PDFTransformParametersFieldMDP cachedObject = PDFCosObject.getCachedInstance(cosObject,
                        PDFTransformParametersFieldMDP.class);
        if (cachedObject == null)
        {
            cachedObject = new PDFTransformParametersFieldMDP(cosObject);
        }
        return cachedObject;
    }
    
    /**
     * Creates an instance of PDFTransformParametersFieldMDP with an empty
     * CosDictionary. Version entry is set to 1.2 as default. Action
     * entry is set to PDFFieldAction.All.
     */
    public static PDFTransformParametersFieldMDP newInstance(PDFDocument pDoc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {   
        // A direct dictionary, as in the DocMDP parameters.
        CosDictionary cosDict = PDFCosObject.newCosDirectDictionary(pDoc);
        PDFTransformParametersFieldMDP retVal = new PDFTransformParametersFieldMDP(cosDict);

        // Action is always written because setAction rejects null. Fields is left unset until
        // setFieldNames is called.
        retVal.setAction( PDFFieldAction.All );
        retVal.setVersion("1.2");
        retVal.setType();

        return retVal;
    }

    /**
     * Gets the action for this instance of {@code PDFTransformParametersFieldMDP}
     *
     * @return <code>PDFFieldAction</code>
     */
    public PDFFieldAction getAction() 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        PDFFieldAction ret = null;
        
        // The stored Action name is mapped back to a PDFFieldAction through getInstance.
        ASName actionName = getDictionaryNameValue(ASName.k_Action);
        ret = PDFFieldAction.getInstance(actionName);
   
        return ret;
    }
 
    /**
     * Sets the action for this instance of PDFTransformParametersFieldMDP.
     *
     * @param action The field action to set; must not be null.
     */
    public void setAction(PDFFieldAction action)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {   
        // Null is reported as PDFInvalidDocumentException, not as a parameter exception.
        if (action == null)
        {
            throw new PDFInvalidDocumentException("Invalid Parameter:action entry can not be null");
        }
        else
        {
            setDictionaryNameValue( ASName.k_Action, action.getValue() );
        }
    }
    
    /**
     * Gets an optional array of field names of the field that checked 
     * for modification.
     * 
     * @return String[]
     *              field names.
     */
    public String[] getFieldNames() 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Returns null when Fields is absent, and an empty array when Fields exists but has no
        // entries.
        String[] names = null;
        CosArray fieldNamesArray = getDictionaryArrayValue(ASName.k_Fields);
        if (fieldNamesArray!= null)
        {
            int size = fieldNamesArray.size();
            names = new String[size];

            for (int i = 0; i < size; i++) 
            {
                names[i] = fieldNamesArray.getText(i);
            }
        }
        return names;
    }

    /**
     * Sets the names of the fields that the signature field locks. 
     * 
     * This string array parameter holds field names for conditionally
     * populated action parameters.
     *
     * @param fieldNames Names of the fields that are locked by this signature.
     *         Must not be null or empty; null elements are skipped.
     */
    public void setFieldNames(String[] fieldNames) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Null or zero-length input is rejected before anything is written, so an existing Fields
        // entry survives a failed call.
        if (fieldNames == null || fieldNames.length == 0)
        {
            throw new PDFInvalidDocumentException(
                    "Invalid Parameter: fields entry can not be null");
        } 
        else 
        {
            // Each call replaces Fields with a fresh array, which is attached to the dictionary
            // before it is filled.
            CosArray cosnamearray = PDFCosObject.newCosArray(getPDFDocument());
            setDictionaryArrayValue(ASName.k_Fields, cosnamearray);
            // nameindex counts only the names actually written, so null elements leave no gap:
            // {"a", null, "b"} stores [a b]. An all-null input stores an empty array.
            int nameindex = 0;

            for (int i = 0; i < fieldNames.length; i++)
            {
                if (fieldNames[i] != null)
                {
                    cosnamearray.addText(nameindex++, fieldNames[i]);
                }
            }
        }
    }
}
