package com.adobe.pdfjt.pdf.rendering;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Represents a halftone dictionary of Type 16.
 * 
 * 
 */

public class PDFHalftoneType16 extends PDFHalftoneWithFunction
{
	/**
	 * Instantiates the object based on PDF file input
	 * 
	 * @param obj
	 *            (CosObject) the PDF object read
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 */
	private PDFHalftoneType16(CosObject obj)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// The function-related behaviour comes from PDFHalftoneWithFunction. This class adds the
		// Width, Height, Width2 and Height2 entries.
		super( obj );
	}


	/**
	 * Creates a new halftone dictionary of Type 16.
	 * 
	 * @param document
	 *            (PDFDocument) the document this object will exist within
	 * @param width
	 *            (int) the width of the screen element in device pixels
	 * @param height
	 *            (int) the height of the screen element in device pixels
	 * @return (PDFHalftoneType16)
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	public static PDFHalftoneType16 newInstance(PDFDocument document,
		int width, int height) throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException
	{
		// Only Width and Height are set here. Width2 and Height2 stay absent, so their getters
		// return -1 until a value is set.
		CosDictionary dict = newCosDictionary( document );
		PDFHalftoneType16 halftone = new PDFHalftoneType16( dict );
		halftone.setHalftoneType( PDFHalfToneType.HALFTONE_TYPE16 );
		// width and height are stored exactly as given. Zero and negative values are not rejected.
		halftone.setWidth( width );
		halftone.setHeight( height );
		return halftone;
	}


	/**
	 * Get an existing PDFHalftoneType16 based on the input argument.
	 * 
	 * @param obj
	 *            (CosObject) the underlying Cos Object. Note: this may be a
	 *            reference.
	 * @return a PDFHalftoneType16 representing the instance, or null if the
	 *         argument is null
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 */

	public static PDFHalftoneType16 getInstance(CosObject obj)
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		// A null argument, or a null cos object, returns null.
		if ( null == checkNullCosObject( obj ) )
			return null;

		// A wrapper already cached for this cos object is returned. A new wrapper is built only on
		// a cache miss.
		PDFHalftoneType16 cachedValue = PDFCosObject
			.getCachedInstance( obj, PDFHalftoneType16.class );

		if ( null == cachedValue )
			cachedValue = new PDFHalftoneType16( obj );

		return cachedValue;
	}


	/**
	 * Gives the width in device pixels of the alternate screen element.
	 * 
	 * @return Returns an int, or -1 if none is present
	 * @throws PDFInvalidDocumentException
	 * @throws PDFSecurityException
	 * @throws PDFIOException
	 */
	public int getWidth2()
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		// Absence is reported as -1. A stored value of -1 therefore reads the same as a missing
		// Width2; use hasWidth2 to tell them apart.
		if ( !hasWidth2() )
			return -1;

		return getDictionaryIntValue( ASName.k_Width2 );
	}


	/**
	 * Sets the width in device pixels of the alternate screen element.
	 * 
	 * @param width2
	 * @throws PDFInvalidDocumentException
	 * @throws PDFSecurityException
	 * @throws PDFIOException
	 */
	public void setWidth2( int width2 )
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		// This setter only writes the entry. After any call, hasWidth2 is true and getWidth2 no
		// longer returns the -1 used for absence.
		setDictionaryIntValue( ASName.k_Width2, width2 );
	}


	/**
	 * Test if this object has a "Width2" value
	 * 
	 * @return (boolean) if this object has a "Width2" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public boolean hasWidth2() throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException
	{
		return dictionaryContains( ASName.k_Width2 );
	}


	/**
	 * Gives the width in device pixels of the screen element.
	 * 
	 * @return Returns an int
	 * @throws PDFInvalidDocumentException
	 * @throws PDFSecurityException
	 * @throws PDFIOException
	 */
	public int getWidth()
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		// A missing Width does not throw here. Use requireWidth when absence must fail.
		return getDictionaryIntValue( ASName.k_Width );
	}


	/**
	 * Sets the width in device pixels of the screen element.
	 * 
	 * @param width
	 * @throws PDFInvalidDocumentException
	 * @throws PDFSecurityException
	 * @throws PDFIOException
	 */
	public void setWidth( int width )
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		// No range check is done: any int is written as is.
		setDictionaryIntValue( ASName.k_Width, width );
	}


	/**
	 * Gives the width in device pixels of the screen element.
	 * 
	 * @return Returns an int
	 * @throws PDFInvalidDocumentException
	 * @throws PDFSecurityException
	 * @throws PDFIOException
	 */
	public int requireWidth()
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		int retVal;

		// Both a missing key and a non-numeric value fail the instanceof test below and throw.
		CosObject obj = getDictionaryCosObjectValue( ASName.k_Width );

		if ( !( obj instanceof CosNumeric ) )
			throw new PDFInvalidDocumentException( "Unable to get Width." );

		retVal = ( (CosNumeric) obj ).intValue();

		return retVal;
	}


	/**
	 * Test if this object has a "Width" value
	 * 
	 * @return (boolean) if this object has a "Width" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public boolean hasWidth() throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException
	{
		return dictionaryContains( ASName.k_Width );
	}


	/**
	 * Gives the height in device pixels of the alternate screen element.
	 * 
	 * @return Returns an int, or -1 if none is present
	 * @throws PDFInvalidDocumentException
	 * @throws PDFSecurityException
	 * @throws PDFIOException
	 */
	public int getHeight2()
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		// Absence is reported as -1. A stored value of -1 reads the same as a missing Height2; use
		// hasHeight2 to tell them apart.
		if ( !hasHeight2() )
			return -1;

		return getDictionaryIntValue( ASName.k_Height2 );
	}


	/**
	 * Sets the height in device pixels of the alternate screen element.
	 * 
	 * @param height2
	 * @throws PDFInvalidDocumentException
	 * @throws PDFSecurityException
	 * @throws PDFIOException
	 */
	public void setHeight2( int height2 )
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		// This setter only writes the entry. After any call, hasHeight2 is true.
		setDictionaryIntValue( ASName.k_Height2, height2 );
	}


	/**
	 * Test if this object has a "Height2" value
	 * 
	 * @return (boolean) if this object has a "Height2" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public boolean hasHeight2() throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException
	{
		return dictionaryContains( ASName.k_Height2 );
	}


	/**
	 * Gives the height in device pixels of the screen element.
	 * 
	 * @return Returns an int
	 * @throws PDFInvalidDocumentException
	 * @throws PDFSecurityException
	 * @throws PDFIOException
	 */
	public int getHeight()
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		// A missing Height does not throw here. Use requireHeight when absence must fail.
		return getDictionaryIntValue( ASName.k_Height );
	}


	/**
	 * Sets the height in device pixels of the screen element.
	 * 
	 * @param height
	 * @throws PDFInvalidDocumentException
	 * @throws PDFSecurityException
	 * @throws PDFIOException
	 */
	public void setHeight( int height )
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		// No range check is done: any int is written as is.
		setDictionaryIntValue( ASName.k_Height, height );
	}


	/**
	 * Gives the height in device pixels of the screen element.
	 * 
	 * @return Returns an int
	 * @throws PDFInvalidDocumentException
	 * @throws PDFSecurityException
	 * @throws PDFIOException
	 */

	public int requireHeight()
		throws PDFInvalidDocumentException, PDFIOException,
		PDFSecurityException
	{
		int retVal;

		// Both a missing key and a non-numeric value throw below.
		CosObject obj = getDictionaryCosObjectValue( ASName.k_Height );

		if ( !( obj instanceof CosNumeric ) )
			throw new PDFInvalidDocumentException( "Unable to get Height." );

		retVal = ( (CosNumeric) obj ).intValue();

		return retVal;
	}


	/**
	 * Test if this object has a "Height" value
	 * 
	 * @return (boolean) if this object has a "Height" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public boolean hasHeight() throws PDFInvalidDocumentException,
		PDFIOException, PDFSecurityException
	{
		return dictionaryContains( ASName.k_Height );
	}
}
