package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameTree;
import com.adobe.pdfjt.pdf.page.PDFTemplate;

/**
 * Named Templates name tree.  Provides access to the template page objects
 * stored in the tree by name.
 *
 * @see PDFNameTree
 */
public class PDFNamedTemplates extends PDFNameTree<PDFTemplate>
{
     // constructor
     private PDFNamedTemplates(CosObject cosObj)
        throws PDFInvalidDocumentException
     {
         // This constructor adds no checks; validating the Cos object is left to PDFNameTree.
         super(cosObj);
     }
     
     /**
      * gets the NamedTemplates object, or null if cosObj is null. If cosObj is
      * not a reference or dictionary, it is assumed that you accept these
      * preconditions and the created object returned is not ensured to be
      * compatible with low level operations it receives.
      *
      * @param cosObj the CosObject
      *
      * @return the PDFNamedTemplates instance
      *
      * @throws PDFInvalidDocumentException
      *           if contents is not a dictionary or reference
      */
     public static PDFNamedTemplates getInstance(CosObject cosObj)
        throws PDFInvalidDocumentException
     {
        // A null Cos object, or one that is null-valued, returns null, so callers must check the
        // result before using it.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
        {
            return null;
        }

        // The wrapper already cached for this Cos object is reused. A new wrapper is made only
        // when none of this class exists.
        PDFNamedTemplates instance =
        PDFCosObject.getCachedInstance(cosObj,
                                                PDFNamedTemplates.class);

        if (instance == null)
        {
            instance = new PDFNamedTemplates(cosObj);
        }

        return instance;
    }

    /**
     * Create a new PDF named templates from a PDFDocument object.
     *
     * @param doc the PDFDocument object.
     *
     * @return PDFNamedTemplates the new instance of PDFNamedTemplates.
     *
     * @throws PDFInvalidDocumentException
     *             if the specified object is not a dictionary or reference.
     *
     */
    public static PDFNamedTemplates newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This always makes a new empty dictionary in doc and never consults the cache, so every
        // call yields a distinct tree.
        CosDictionary cosObj = PDFCosObject.newCosDictionary(doc);
        
        return new PDFNamedTemplates(cosObj);
    }

    /**
     * Override of PDFNameTree#makeValueType in order to construct the appropriate kind of value type
     * object for this tree.
     *
     * @param cosObj CosObject owned by this tree that is to be used to keep an object alive.
     * @return a Java type object representing the dictionary value wrapping the
     * passed-in dictionary CosObject or reference CosObject.
     */
    @Override
    protected PDFTemplate makeValueType(CosObject cosObj)
        throws PDFInvalidDocumentException
    {
        // Null or null-valued entries become null templates instead of raising an exception.
        if (PDFCosObject.checkNullCosObject(cosObj) == null)
        {
            return null;
        }
        
        return PDFTemplate.getInstance(cosObj);
    }
    
    /**
    * Get the CosObject to use for the value in the tree.
    * @param value the value
    * @return the CosObject
    */
    @Override
    protected CosObject getCosObjectFromValue(PDFTemplate value)
        throws PDFInvalidDocumentException, PDFIOException,
                PDFSecurityException
    {
        // value must not be null; a null template fails here with NullPointerException.
        return value.getCosObject();
    }
}
