package com.adobe.pdfjt.pdf.graphics.optionalcontent;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObject;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;

/**
 * Base class for the two optional content dictionary kinds, which are told apart by their Type
 * entry: OCG for a group, OCMD for a membership dictionary.
 */
public abstract class PDFOCObject extends PDFCosDictionary
{
    /**
     * Protected constructor for subclasses.
     *
     * @param obj      the underlying CosObject represented by PDFOCObject.   
     */
    protected PDFOCObject(CosObject obj) throws PDFInvalidDocumentException
    {
        super(obj);
    }

    /**
     * Creates a cached instance of the Optional Content (OC) represented by obj. 
     * @param obj      the underlying CosObject represented by PDFOCObject.
     * @return      an appropriate subclass instance  of PDFOCObject
     */
    public static PDFOCObject getInstance(CosObject obj)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException 
    {
        // Null input gives null rather than an exception.
        if(PDFCosObject.checkNullCosObject(obj)==null)
        {
            return null;
        }
        
        // A non-dictionary throws here, whereas isOCObject simply returns false for it.
        if(!(obj instanceof CosDictionary))
        {
            throw new PDFInvalidDocumentException("CosDictionary expected");
        }
        
        ASName objectType = ((CosDictionary)obj).getName(ASName.k_Type);
        
        // A dictionary without a Type name is not rejected. It returns null, the same result as an
        // unrecognized Type.
        if(objectType == null)
        {
            return null;
        }
        
        // Stays null when Type is neither OCG nor OCMD.
        PDFOCObject retObj = null;
        
        if(objectType.equals(ASName.k_OCG))
        {
            retObj = PDFOCGroup.getInstance(obj);
        }
        else if (objectType.equals(ASName.k_OCMD))
        {
            retObj = PDFOCMembership.getInstance(obj);
        }
        return retObj;
    }
    
    /**
     * @param obj the CosObject to check.
     * @return true if the specified CosObject is a dictionary whose Type key
     * is OCG or OCMD; otherwise, false.
     */
    public static boolean isOCObject(CosObject obj)
    throws PDFInvalidDocumentException, PDFIOException,
    PDFSecurityException
    {
        // Never throws for a wrong object type. Anything other than a dictionary whose Type entry
        // is a name equal to OCG or OCMD gives false. The Type entry must be present and must be a
        // name; any other entry type leaves type null.
        boolean isOCObject = false;
        if ( obj instanceof CosDictionary )
        {            
            ASName type = null;
            
            if ( ((CosDictionary)obj).containsKey(ASName.k_Type) )
            {
                CosObject typeObj = ((CosDictionary)obj).get(ASName.k_Type);
                if ( typeObj instanceof CosName )
                {
                    type = typeObj.nameValue();
                }
            }
            
            if ( (type != null) &&
                 ( (type.equals(ASName.k_OCG)) || (type.equals(ASName.k_OCMD)) ) )
            {
                isOCObject = true;
            }
        }
        
        return isOCObject;
    }

    
    
    /**
     * Gets underlying OC information for XObjects.
     * @param xObject
     *            The XObject.
     * @return <code>true</code> if xObject subclass has optional content,
     *         otherwise <code>false</code>.
     */
    public static boolean hasOC(PDFXObject xObject)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Only checks that an OC key is present. The value is not validated, so getOC can still
        // return null or throw.
        return xObject.dictionaryContains(ASName.k_OC);
    }

    /**
     * Gets underlying OC information for XObjects.
     * 
     * @param xObject
     *            The XObject.
     * @return OCBase object,as PDFOCObject may be OCG or OCMD.
     */
    public static PDFOCObject getOC(PDFXObject xObject)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Resolved through getInstance, so the same rules apply. The result is null when the
        // entry's dictionary has no recognized Type, and an exception is thrown when the entry is
        // not a dictionary.
        return getInstance(xObject.getDictionaryCosObjectValue(ASName.k_OC));
    }

    /**
     * Sets the OC value in the XObject.
     * 
     * @param xObject
     *            The XObject.
     * @param ocObject
     *            The PDFOCObject.
     */
    public static void setOC(PDFXObject xObject, PDFOCObject ocObject)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        xObject.setDictionaryValue(ASName.k_OC, ocObject);
    }

    /**
     * Removes the OC value in the XObject.
     * 
     * @param xObject
     * @return <code>true</code> if XObject had optional content and it was
     *         removed, otherwise <code>false</code>.
     */
    public static boolean removeOC(PDFXObject xObject)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return xObject.removeValue(ASName.k_OC);
    }

    /**
     * Gets underlying OC information for annotation objects.
     * 
     * @param ant
     *            The Annotation.
     * @return <code>true</code> if Annotation has optional content, otherwise
     *         <code>false</code>.
     */
    public static boolean hasOC(PDFAnnotation ant)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return ant.dictionaryContains(ASName.k_OC);
    }

    /**
     * Gets underlying OC information for Annotation objects.
     * 
     * @param ant
     *            The Annotation.
     * @return OCBase object, may be OCG or OCMD.
     */
    public static PDFOCObject getOC(PDFAnnotation ant)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        // Follows the same null and exception rules as the XObject form of getOC.
        return getInstance(ant.getDictionaryCosObjectValue(ASName.k_OC));
    }

    /**
     * Sets the OC value in the Annotation object.
     * 
     * @param ant
     *            The Annotation.
     * @param oc
     *            The PDFOCObject.
     */
    public static void setOC(PDFAnnotation ant, PDFOCObject oc)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        ant.setDictionaryValue(ASName.k_OC, oc);
    }

    /**
     * Removes OC value in the Annotation.
     * 
     * @param ant
     * @return <code>true</code> if Annotation had optional content and it was
     *         removed, otherwise <code>false</code>.
     */
    public static boolean removeOC(PDFAnnotation ant)
        throws PDFInvalidDocumentException, PDFIOException,
               PDFSecurityException
    {
        return ant.removeValue(ASName.k_OC);
    }

    /**
     * @return true if the PDFOCObject is an OCG; otherwise, false.
     */
    public boolean isOCG() throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException
    {
        // The constant is the receiver of equals, so a missing Type gives false instead of a
        // NullPointerException.
        ASName objectType = getDictionaryNameValue(ASName.k_Type);
        if ( ASName.k_OCG.equals(objectType) )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * @return true if the PDFOCObject is an OCMD; otherwise, false.  
     */
    public boolean isOCMD() throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException
    {
        // Null-safe in the same way as isOCG.
        ASName objectType = getDictionaryNameValue(ASName.k_Type);
        if ( ASName.k_OCMD.equals(objectType) )
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * @return the Type value of the PDFOCObject.
     */
    public abstract ASName getType() throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException;
}
