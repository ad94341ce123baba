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
 * Represents a halftone dictionary of Type 10
 *  
 * 
 */

public class PDFHalftoneType10 extends PDFHalftoneWithFunction
{
	/**
	 * Instantiates the object based on PDF file input
	 * 
	 * @param obj (CosObject) the PDF object read
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 */
	private PDFHalftoneType10(CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// The function-related behaviour comes from PDFHalftoneWithFunction. This class adds only
		// the XSquare and YSquare entries.
		super(obj);
	}

	/**
	 * Creates a new halftone dictionary of Type 10.
	 * 
	 * @param document (PDFDocument) the document this object will exist within
	 * @return (PDFHalftoneType10)
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */
	public static PDFHalftoneType10 newInstance(PDFDocument document, int xSquare, int ySquare)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// The dictionary is created in the given document and wrapped before any entry is set.
		// HalftoneType is written first, then XSquare and YSquare.
		CosDictionary dict = newCosDictionary(document);
		PDFHalftoneType10 halftone = new PDFHalftoneType10(dict);
		halftone.setHalftoneType(PDFHalfToneType.HALFTONE_TYPE10);
		// xSquare and ySquare are stored exactly as given. Zero and negative values are not
		// rejected.
		halftone.setXSquare(xSquare);
		halftone.setYSquare(ySquare);
		
		return halftone;
	}

	/**
	 * Get an existing PDFHalftoneType10 based on the input argument.
	 * 
	 * @param obj
	 *            (CosObject) the underlying Cos Object. Note: this may be a
	 *            reference.
	 * @return a PDFHalftoneType10 representing the instance, or null if the
	 *         argument is null
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 */

	public static PDFHalftoneType10 getInstance(CosObject obj)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// A null argument, or a null cos object, returns null.
		if (checkNullCosObject(obj) == null)
			return null;

		// A wrapper already cached for this cos object is returned, so repeated calls give one
		// instance. A new wrapper is built only on a cache miss.
		PDFHalftoneType10 cachedValue = PDFCosObject.getCachedInstance(obj, PDFHalftoneType10.class);

		if (cachedValue == null)
		{
			cachedValue = new PDFHalftoneType10(obj);
		}

		return cachedValue;
	}


	/**
	 * Gives the width in device pixels of the screen element for type10.
	 * 
	 * @return Returns an int
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 */

	public int getXSquare()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// A missing XSquare does not throw here; it returns whatever getDictionaryIntValue yields
		// for an absent key. Use requireXSquare when absence must fail.
		return getDictionaryIntValue(ASName.k_XSquare);
	}


	/**
	 * Sets the width in device pixels of the screen element for type10.
	 * 
	 * @param xSquare
	 *            The xSquare to set
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 */

	public void setXSquare(int xSquare)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// No range check is done: any int, including zero or a negative value, is written as is.
		setDictionaryIntValue(ASName.k_XSquare, xSquare);
	}

	/**
	 * Gives the width in device pixels of the screen element for type10.
	 * 
	 * @return Returns an int
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 */

	public int requireXSquare()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		int retVal;
	
		// Both a missing key and a non-numeric value fail the instanceof test below and throw.
		CosObject obj = getDictionaryCosObjectValue( ASName.k_XSquare );
	
		if ( !( obj instanceof CosNumeric ) )
			throw new PDFInvalidDocumentException( "Unable to get XSquare." );
	
		retVal = ( (CosNumeric) obj ).intValue();
	
		return retVal;
	}
	
	/**
	 * Test if this object has a "XSquare" value
	 * 
	 * @return (boolean) if this object has a "XSquare" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public boolean hasXSquare() throws PDFInvalidDocumentException,
	PDFIOException, PDFSecurityException
	{
		return dictionaryContains( ASName.k_XSquare );
	}
	
	/**
	 * Gives the height in device pixels of the screen element for type10.
	 * 
	 * @return Returns an int
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 */

	public int getYSquare()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// A missing YSquare does not throw here. Use requireYSquare when absence must fail.
		return getDictionaryIntValue(ASName.k_YSquare);
	}


	/**
	 * Sets the height in device pixels of the screen element for type10.
	 * 
	 * @param ySquare
	 *            The ySquare to set
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 */

	public void setYSquare(int ySquare)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// No range check is done: any int is written as is.
		setDictionaryIntValue(ASName.k_YSquare, ySquare);
	}

	/**
	 * Gives the height in device pixels of the screen element for type10.
	 * 
	 * @return Returns an int
	 * @throws PDFInvalidDocumentException 
	 * @throws PDFSecurityException 
	 * @throws PDFIOException 
	 */

	public int requireYSquare()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		int retVal;
	
		// Both a missing key and a non-numeric value throw below.
		CosObject obj = getDictionaryCosObjectValue( ASName.k_YSquare );
	
		if ( !( obj instanceof CosNumeric ) )
			throw new PDFInvalidDocumentException( "Unable to get YSquare." );
	
		retVal = ( (CosNumeric) obj ).intValue();
	
		return retVal;
	}
	
	/**
	 * Test if this object has a "YSquare" value
	 * 
	 * @return (boolean) if this object has a "YSquare" value
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 */

	public boolean hasYSquare() throws PDFInvalidDocumentException,
	PDFIOException, PDFSecurityException
	{
		return dictionaryContains( ASName.k_YSquare );
	}

}
