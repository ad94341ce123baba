package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/** 
 * A representation of the Timespan dictionary objects as described in PDF Reference 
 * This class extends from PDFCosDictionary
 * 
 */

public class PDFTimespan extends PDFCosDictionary {
	
	/**
	 * Constructor
	 * @param cosObject
	 * @throws PDFInvalidDocumentException 
	 */

	private PDFTimespan (final CosObject cosObject)
    throws PDFInvalidDocumentException
	{
	    // The constructor is private, so instances come only from newInstance or getInstance.
	    super (cosObject);
	}
	
	/**
	 * Factory method to create an instance of PDFTimespan.
	 * @param doc is the application level type of PDFDocument object.
	 * @param subtype is the type of value when creating newInstance of PDFTimespan.
	 * @param value specifies the duration of the timespan.
	 * @return The method will return a newly created PDFTimespan object.
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 * @throws PDFInvalidParameterException
	 */
	
	public static PDFTimespan newInstance (final PDFDocument doc,
	                                       final ASName subtype, 
	                                       final double value)
	throws PDFInvalidDocumentException, PDFIOException, 
    PDFSecurityException, PDFInvalidParameterException
	{
	    // A null subtype is rejected here, before any dictionary is created in the document. A
	    // non-null subtype is checked later, in setSubtype.
	    if (subtype == null)
	    {
	        throw new PDFInvalidParameterException ("Subtype is required when creating newInstance of PDFTimespan.");
	    }
	    
	    CosDictionary cosDictionary =
	        PDFCosObject.newCosDictionary (doc);
	    PDFTimespan result = new PDFTimespan (cosDictionary);
	    // Type is written before S and V, so every dictionary created here carries Type Timespan.
	    // Objects obtained through getInstance may lack it, which hasType reports.
	    result.initType ();
	    result.setSubtype (subtype);
	    result.setValue (value);
	    
	    return result;
	}
	
	/**
	 * Returns the PDFTimespan Object.
	 * @param cosObject
	 * @return PDFTimespan object 
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public static PDFTimespan getInstance (final CosObject cosObject) 
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
	    // A null or missing object gives null rather than an exception.
	    if (PDFCosObject.checkNullCosObject (cosObject) == null) return null;
	    // An existing wrapper for the same object is reused. A new wrapper is built only when none
	    // is cached.
	    PDFTimespan result = PDFCosObject.getCachedInstance (cosObject, PDFTimespan.class);
	    if (result == null)
	    {
	        result = new PDFTimespan (cosObject);
	    }
	    return result;
	}

    /**
     * Returns the object type information as ASName object. 
     * @return ASName object.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */
	
	public ASName getType()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
	        
	    return getDictionaryNameValue (ASName.k_Type);
	    
	}
	
	private void initType()
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
	    
	        setDictionaryNameValue (ASName.k_Type, ASName.k_Timespan);
	    
	}
	
	/**
     * Returns whether object contains Type information.
     * @return true if object have Type .
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */

	public boolean hasType() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
	    
	    return dictionaryContains (ASName.k_Type);
	    
	}
	
	/**
     * Returns the value of Timespan. 
     * @return value((duration) of the timespan).
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     */

	public double getValue()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
	        
	    return getDictionaryDoubleValue (ASName.k_V);
	    
	}
	
	/**
     * Sets the value of a timespan.
     * @param value (duration of the timespan).
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
     */

	public void setValue (double value)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        
	    setDictionaryDoubleValue (ASName.k_V, value);
	    
	}
	
	public double requireValue()
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
	    // Unlike getValue, this reads the raw entry so that a missing or non-numeric V throws
	    // instead of returning a default.
	    CosObject cosObject  = getDictionaryCosObjectValue (ASName.k_V);
	    
	    if ( (cosObject instanceof CosNumeric))
	    {
	        return ((CosNumeric)cosObject).doubleValue();
	    }
	    
	    // Reached both when V is absent and when V holds a non-numeric object.
	    throw new PDFInvalidDocumentException ("Unable to get Value.");
	}
	
	/**
     * Returns whether object contains any value.
     * @return true if object have a value.
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
     */

	public boolean hasValue() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
	    return dictionaryContains (ASName.k_V);
	}

	/**
     * Returns the Subtype of a PDF Object.
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
     */

	public ASName getSubtype()
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
	    return getDictionaryNameValue (ASName.k_S);
	}
	
	/**
     * Sets the object Subtype with ASName values. 
     * @param subtype
	 * @exception PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 * @throws PDFInvalidParameterException
     */

	public void setSubtype (ASName subtype) 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
    {
	    if (subtype == null) 
	    { 
	        // S is required, so passing null cannot be used to remove the entry.
	        throw new PDFInvalidParameterException ("Subtype is a required key therefore cannot be removed.");
	    }
	    else if (subtype.equals(ASName.k_S))
        {
            // Only the name equal to ASName.k_S is accepted and stored under S. Every other name
            // throws, so newInstance also succeeds only with that subtype.
            setDictionaryNameValue (ASName.k_S, subtype);
        }
	    else
	    {            
            throw new PDFInvalidParameterException ("Value " + subtype + " is outside of bound for Subtype.");
        }
	    
	}
	
	public ASName requireSubtype()
	throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
	    // Returns S as stored, without the check setSubtype applies on writing.
	    ASName subtype = getDictionaryNameValue (ASName.k_S);
	    
	    if (subtype != null) return subtype;
	    
	    // Thrown only when S is absent or unreadable as a name.
	    throw new PDFInvalidDocumentException ("Unable to get Subtype.");
	}
	
	/**
     * Returns whether object has Subtype.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @return true if object has Subtype.
     */

	public boolean hasSubtype() 
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
	    return dictionaryContains (ASName.k_S);
	}
}
