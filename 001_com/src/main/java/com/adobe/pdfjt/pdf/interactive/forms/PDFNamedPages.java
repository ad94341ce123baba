package com.adobe.pdfjt.pdf.interactive.forms;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNameTree;
import com.adobe.pdfjt.pdf.page.PDFPage;

/**
 * A tree of named page objects.
 * 
 * @see PDFDocument
 * @see PDFNameTree 
 */

public class PDFNamedPages extends PDFNameTree<PDFPage> 
{
	/**
	 * Private constructor.
	 * 
	 * @param nameTreeCosObject  the base object for this PDFNamedPages.
	 * 
	 * @throws PDFInvalidDocumentException
	 *             if the specified object is not a dictionary or reference.
	 */
    private PDFNamedPages(CosObject nameTreeCosObject)
        throws PDFInvalidDocumentException
    {
        // This constructor does no checks of its own; validation of the Cos object is left to
        // PDFNameTree.
        super(nameTreeCosObject);
    }

	/**
	 * Create a new PDF named pages from a PDFDocument object.
	 * 
	 * @param doc        the PDFDocument object.
	 * 
	 * @return PDFNamedPages         the new instance of PDFNamedPages.
	 * 
	 * @throws PDFInvalidDocumentException
	 *             if the specified object is not a dictionary or reference.
	 *                     
	 */    
    public static PDFNamedPages newInstance(PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // This always makes a new empty dictionary in doc without a cache lookup, so each call
        // returns a separate, empty tree.
        CosDictionary cosObj = PDFCosObject.newCosDictionary(doc);

        return new PDFNamedPages(cosObj);
    }
    
	/**
	 * Create a new PDF named pages from a CosObject.
	 * 
     * @param cosObj  the base object for this PDFNamedPages.
     * 
	 * @return PDFNamedPages, or null if cosObj is null. If cosObj is not a
	 * dictionary or reference, it is assumed that you accept these
	 * preconditions and the created PDFNamedPages returned is not ensured to
	 * be compatible with low level operations it receives.
	 * 
	 * @throws PDFInvalidDocumentException
	 *             if the specified object is not a dictionary or reference.
	 */    
    public static PDFNamedPages getInstance(CosObject cosObj)
	throws PDFInvalidDocumentException
	{
    	// A null Cos object, or one that is null-valued, yields null instead of an exception, so
    	// callers must check the result.
    	if (PDFCosObject.checkNullCosObject(cosObj) == null)
    	{
        	return null;
    	}
    	// The cached wrapper for this Cos object is reused when present, so one object is not
    	// wrapped twice through this path.
    	PDFNamedPages instance = PDFCosObject.getCachedInstance(cosObj, PDFNamedPages.class);
	    if (instance == null)
	    {
        	instance = new PDFNamedPages(cosObj);
	    }
	    return instance;
	}

	/**
	 * Override of {@link PDFNameTree#makeValueType} in order to construct the appropriate kind of value type
	 * object for this tree.
	 * 
	 * @param obj
	 *            Old CosObject owned by this tree that is to be used to keep an object alive.
	 * 
	 * @return a Java type object representing the dictionary value wrapping the
	 *         passed-in dictionary CosObject or reference CosObject.
	 */
	@Override
    protected PDFPage makeValueType(CosObject obj)
			throws PDFInvalidDocumentException 
	{
    	// Null or null-valued tree entries map to null pages instead of failing.
    	if (PDFCosObject.checkNullCosObject(obj) == null)
    	{
        	return null;
    	}
    	return PDFPage.getInstance(obj);
	}

	/**
	 * Get the CosObject to use for the value in the tree.
	 * 
	 * @param value
	 *            the value
	 * 
	 * @return the CosObject
	 */
	@Override
    protected CosObject getCosObjectFromValue(PDFPage value)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException 
	{
		// value must not be null; a null page fails here with NullPointerException.
		return value.getCosObject();
	}
}
