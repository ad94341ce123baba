package com.adobe.pdfjt.pdf.rendering;

import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;

/**
 * Abstract base for the 5 types of PDFHalfTone
 * 
 * 
 */
public abstract class PDFHalftone extends PDFCosDictionary
{
	/**
	 * Instantiates the object based on PDF file input
	 * 
	 * @param object
	 *            (CosObject) the PDF object read
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	protected PDFHalftone(CosObject object)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// Subclasses build on this constructor. Their newInstance methods then set HalftoneType,
		// so the type is present on any object they create.
		super( object );
	}


	/**
	 * Get the "Type" value for this object
	 * 
	 * @return (ASName) the "Type" value for this object or null if this object
	 *         doesn't have a "Type" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public ASName getType() throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		return getDictionaryNameValue( ASName.k_Type );
	}


	/**
	 * Test if this object has a "Type" value
	 * 
	 * @return (boolean) if this object has a "Type" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public boolean hasType() throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException
	{
		return dictionaryContains( ASName.k_Type );
	}


	/**
	 * Get the "HalftoneName" value for this object
	 * 
	 * @return the "HalftoneName" value for this object or null if this object
	 *         doesn't have a "HalftoneName" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public ASString getHalftoneName()
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		return getDictionaryStringValue( ASName.k_HalftoneName );
	}

	/**
	 * Sets the "HalftoneName" value for this object
	 * 
	 * @param name
	 *            (ASString) the value to set the "HalftoneName" to - Cannot be
	 *            null
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 * @throws PDFInvalidParameterException 
	 */

	public void setHalftoneName( ASString name )
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException, PDFInvalidParameterException
	{
		// HalftoneName may not be cleared: null is rejected before anything is written, and the
		// existing value is left unchanged.
		if ( null == name )
			throw new PDFInvalidParameterException(
				"HalftoneName is a required key therefore cannot be removed." );

		setDictionaryASStringValue( ASName.k_HalftoneName, name );
	}

	/**
	 * Sets the "HalftoneName" value for this object
	 * 
	 * @param name
	 *            (byte[]) the value to set the "HalftoneName" to - Cannot be
	 *            null
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 * @throws PDFInvalidParameterException 
	 */

	public void setHalftoneName( byte[] name )
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException, PDFInvalidParameterException
	{
		// This overload has the same null rule as the ASString setter. The bytes are stored as the
		// HalftoneName value.
		if ( null == name )
			throw new PDFInvalidParameterException(
				"HalftoneName is a required key therefore cannot be removed." );

		setDictionaryByteArrayValue( ASName.k_HalftoneName, name );
	}


	/**
	 * Test if this object has a "HalftoneName" value
	 * 
	 * @return (boolean) if this object has a "HalftoneName" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public boolean hasHalftoneName() throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException
	{
		return dictionaryContains( ASName.k_HalftoneName );
	}


	/**
	 * Get the "HalftoneType" value for this object
	 * 
	 * @return (int) the "HalftoneType" value for this object
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public int getHalftoneType() throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException
	{
		// Unlike requireHalftoneType, this does not throw on a missing key; it returns whatever
		// getDictionaryIntValue yields for an absent entry.
		return getDictionaryIntValue( ASName.k_HalftoneType );
	}

	/**
	 * Get the "HalftoneType" value for this object
	 * 
	 * @return (int) the "HalftoneType" value for this object
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public int requireHalftoneType() throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException
	{
		int retVal;

		// Use this instead of getHalftoneType when a missing or non-numeric HalftoneType must be
		// reported as an invalid document.
		CosObject obj = getDictionaryCosObjectValue( ASName.k_HalftoneType );

		// A missing entry fails this instanceof test too, so absent and wrongly typed values both
		// throw.
		if ( !( obj instanceof CosNumeric ) )
			throw new PDFInvalidDocumentException( "Unable to get HalftoneType." );

		retVal = ( (CosNumeric) obj ).intValue();

		return retVal;
	}
	
	/**
	 * Test if this object has a "HalftoneType" value
	 * 
	 * @return (boolean) if this object has a "HalftoneType" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public boolean hasHalftoneType() throws PDFInvalidDocumentException,
	PDFIOException, PDFSecurityException
	{
		return dictionaryContains( ASName.k_HalftoneType );
	}
	
	/**
	 * Sets the "HalftoneType" value for this object
	 * 
	 * @param type
	 *            (PDFHalfToneType) the value to set the "HalftoneType" to, or
	 *            null to remove it
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	protected void setHalftoneType( PDFHalfToneType type )
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		// Unlike the HalftoneName setters, null here removes the key instead of throwing. The
		// method is protected, so only subclasses choose the type.
		if ( null == type )
			removeValue( ASName.k_HalftoneType );
		else
			setDictionaryIntValue( ASName.k_HalftoneType, type.getValue() );
	}
}
