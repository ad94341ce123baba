package com.adobe.pdfjt.pdf.rendering;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.cos.CosStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Represents a halftone dictionary of Type 5
 *  
 * 
 */

public class PDFHalftoneType5 extends PDFHalftone
{
	/**
	 * Instantiates the object based on PDF file input
	 * 
	 * @param obj (CosObject) the PDF object read
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 */
	private PDFHalftoneType5(CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		super(obj);
	}

	/**
	 * Creates a new halftone dictionary of Type 5.
	 * 
	 * @param document (PDFDocument) the document this object will exist within
	 * @param defaultDict (CosDictionary) the type 1 halftone dictionary for all unspecified components
	 * @return (PDFHalftoneType5)
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 * @throws PDFInvalidParameterException 
	 */
	public static PDFHalftoneType5 newInstance(PDFDocument document, CosDictionary defaultDict)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		// The null check comes before the dictionary is created, so a rejected call adds no new
		// dictionary to the document.
		if( null == defaultDict) 
			throw new PDFInvalidParameterException("Default is required when creating newInstance of PDFHalftoneType5.");
		
		CosDictionary dict = newCosDictionary(document);
		PDFHalftoneType5 halftone = new PDFHalftoneType5(dict);
		// HalftoneType is written before Default, so the type is already set by the time
		// setDefault runs.
		halftone.setHalftoneType(PDFHalfToneType.HALFTONE_TYPE5);
		halftone.setDefault(defaultDict);
		return halftone;
	}

	/**
	 * Get an existing PDFHalftoneType5 based on the input argument.
	 * 
	 * @param obj
	 *            (CosObject) the underlying Cos Object. Note: this may be a
	 *            reference.
	 * @return a PDFHalftoneType5 representing the instance, or null if the
	 *         argument is null
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public static PDFHalftoneType5 getInstance(CosObject obj)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// A null argument, or a null cos object, returns null.
		if (checkNullCosObject(obj) == null)
			return null;

		// A wrapper already cached for this cos object is returned. A new wrapper is built only on
		// a cache miss.
		PDFHalftoneType5 cachedValue = PDFCosObject.getCachedInstance(obj, PDFHalftoneType5.class);

		if (cachedValue == null)
		{
			cachedValue = new PDFHalftoneType5(obj);
		}

		return cachedValue;
	}


	/**
	 * Gives the default halftone dictionary for components unspecified by this halftone object
	 * 
	 * @return Returns a CosDictionary
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	public CosDictionary getDefaultAsDict()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Default may hold either a dictionary or a stream. This reads it as a dictionary; use
		// getDefaultAsStream when the value is a stream.
		return getDictionaryDictionaryValue(ASName.k_Default);
	}


	/**
	 * Sets the default halftone dictionary for components unspecified by this halftone object.
	 * 
	 * @param defaultDict (CosDictionary) the type 1 halftone dictionary for all unspecified components
	 * 						Cannot be null
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 * @throws PDFInvalidParameterException 
	 */
	public void setDefault( CosDictionary defaultDict) 
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		// Return an exception if value set to null
		if( null == defaultDict)
			throw new PDFInvalidParameterException("Default is a required key therefore cannot be removed.");

		// The dictionary and stream overloads write the same Default key, so each replaces
		// whatever the other stored.
		setDictionaryValue(ASName.k_Default, defaultDict);
	}

	
	/**
	 * Gives the default halftone stream for components unspecified by this halftone object
	 * 
	 * @return Returns a CosStream
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	public CosStream getDefaultAsStream()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// If Default holds a dictionary instead of a stream, the instanceof test fails and null is
		// returned.
		CosObject obj = getDictionaryValue(ASName.k_Default);
		if (obj instanceof CosStream)
		{
			return (CosStream) obj;
		}
		
		return null;
	}

	/**
	 * Sets the default halftone stream for components unspecified by this halftone object.
	 * 
	 * @param defaultDict (CosStream) the type 1 or 16 halftone stream for all unspecified components
	 * 							CosStream for DefaultDict cannot be null.
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 * @throws PDFInvalidParameterException 
	 */
	public void setDefault( CosStream defaultDict)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		// Return an exception if value set to null
		if( null == defaultDict)
			throw new PDFInvalidParameterException("Default is a required key therefore cannot be removed.");

		// As with the dictionary overload, null is rejected, so Default cannot be removed through
		// these setters.
		setDictionaryValue(ASName.k_Default, defaultDict);
	}

	/**
	 * Test if this object has a "Default" value
	 * 
	 * @return (boolean) if this object has a "Default" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public boolean hasDefault() throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException
	{
		return dictionaryContains( ASName.k_Default );
	}

}
