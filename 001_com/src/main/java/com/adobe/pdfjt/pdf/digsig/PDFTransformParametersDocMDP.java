package com.adobe.pdfjt.pdf.digsig;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * The PDFTransformParameters (Specific DocMDP) class encapsulates all the information that is
 * related to document certifications.
 * The constants of this class enumerate DocMDP specific parameters.
 * This is the class used when signature transform is 'DocMDP'
 *
 * @see PDFTransform
 * @see PDFLockDictionary
 */

public class PDFTransformParametersDocMDP extends PDFTransformParameters 
{
    /**
     * Prevent direct instantiation
     *
     */
    private PDFTransformParametersDocMDP(CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        super(cosObject);
    }

    /**
     * Returns the cached instance for the given CosObject, or a new one.
     */
    static PDFTransformParametersDocMDP getInstance(final CosObject cosObject)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        if (PDFCosObject.checkNullCosObject(cosObject) == null)
        {
            return null;
        }
        
        PDFTransformParametersDocMDP cachedObject = PDFCosObject.getCachedInstance(cosObject,
                PDFTransformParametersDocMDP.class);
        if (cachedObject == null)
        {
            cachedObject = new PDFTransformParametersDocMDP(cosObject);
        }
        return cachedObject;
    }
    
    /**
     * Creates an instance of PDFTransformParametersDocMDP with an empty
     * CosDictionary. Version entry is set to 1.2 as default. Permissions
     * entry is set to the given permissions, or PDFDocMDPPermissions.FormChanges
     * if none are given.
     */
    public static PDFTransformParametersDocMDP newInstance(PDFDocument pDoc,
                                                           PDFDocMDPPermissions permissions)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {   
        // A direct dictionary, unlike the ones other classes here create with newCosDictionary.
        CosDictionary cosDict = PDFCosObject.newCosDirectDictionary(pDoc);
        PDFTransformParametersDocMDP retVal = new PDFTransformParametersDocMDP(cosDict);

        // P is always written, so a new dictionary never depends on the FormChanges fallback in
        // getPermissions.
        if (null != permissions)
        {
            retVal.setDictionaryIntValue( ASName.k_P, permissions.getValue() );
        }
        else
        {
            retVal.setDictionaryIntValue( ASName.k_P, 
                PDFDocMDPPermissions.FormChanges.getValue() );
        }

        // Version and type are set after P; both setters are inherited from
        // PDFTransformParameters.
        retVal.setVersion("1.2");
        retVal.setType();

        return retVal;
    }

    /**
     * Gets the permissions for this instance of PDFTransformParametersDocMDP
     *
     * @return <code>PDFDocMDPPermissions</code>
     *    If permissions are not explicitly set, this returns the
     *    default permission FormChanges.
     */
    public PDFDocMDPPermissions getPermissions()
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // An absent P reads as FormChanges. So after setPermissions(null) this still returns
        // FormChanges, not null.
        PDFDocMDPPermissions ret = PDFDocMDPPermissions.FormChanges;
        CosObject obj = getDictionaryCosObjectValue( ASName.k_P );

        if (obj != null)
        {
            ret = PDFDocMDPPermissions.getInstance(obj.intValue());
        }
        return ret;
    }
  
    /**
     * Sets the permissions for this instance of PDFTransformParametersDocMDP.
     * 
     * The DocMDP dictionary is used on instances of the Certification signature
     * dictionary.  When applied to a Certification signature, only specific
     * operations are disallowed for the entire document after an document
     * certification signature was applied.  The effects of the certification
     * signature are persisted respective to these operations.
     *
     * @param permissions The permission to set for this dictionary.  If set to null
     *         and existing entry is removed.
     */
    public void setPermissions(PDFDocMDPPermissions permissions)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {   
        if (permissions == null)
        {
            // The entry is removed rather than written with a value, so readers then see the
            // FormChanges default.
            removeValue(ASName.k_P);
        }
        else
        {
            setDictionaryIntValue( ASName.k_P, permissions.getValue() );
        }
    }
}
