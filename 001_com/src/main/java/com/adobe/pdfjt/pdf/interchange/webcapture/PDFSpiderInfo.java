package com.adobe.pdfjt.pdf.interchange.webcapture;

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
 * Wraps the dictionary holding the web capture version (V) and an optional array of commands (C).
 */
public class PDFSpiderInfo extends PDFCosDictionary
{
	/**
	 * Constructor.
	 * 
	 * @param cosObject       PDF object to wrap.
	 */
	private PDFSpiderInfo( final CosObject cosObject )
	throws
	PDFInvalidDocumentException
	{
		super( cosObject );
	}
	
	/**
	 * Factory method for creating a new PDFSpiderInfo instance.
	 * 
	 * @param pdfDocument - The PDFDocument to associate with.
	 * @param version - The value of the V key.
	 * @return A new PDFSpiderInfo instance.
	 */
	public static PDFSpiderInfo newInstance(
			final PDFDocument pdfDocument,
			final double      version )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		// A new dictionary always gets V set right away, so every instance made here has a
		// version.
		final CosDictionary dictionary = PDFCosObject.newCosDictionary( pdfDocument );
		final PDFSpiderInfo spiderInfo = new PDFSpiderInfo( dictionary );
		spiderInfo.setVersion( version );
		return spiderInfo;
	}

	/**
	 * Factory method that wraps an existing CosObject with a PDFSpiderInfo object.
	 * 
	 * @param cosObject The PDF object to wrap. May be CosNull.
	 * @return The newly created PDFSpiderInfo or null if the PDF object is null or PDF null.
	 */
	public static PDFSpiderInfo getInstance( final CosObject cosObject )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException		
	{
		if( PDFCosObject.checkNullCosObject( cosObject ) == null )
			return null;

		// The wrapper already cached for this CosObject is reused, so repeated calls on the same
		// object return the same instance.
		PDFSpiderInfo result = PDFCosObject.getCachedInstance(cosObject, PDFSpiderInfo.class );
		if( result == null )
			result = new PDFSpiderInfo( cosObject );
		return result;
	}
	
	public double getVersion()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return getDictionaryDoubleValue( ASName.k_V );
	}

	public void setVersion( final double version )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		setDictionaryDoubleValue( ASName.k_V, version );
	}
	
	public double requireVersion()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		// Unlike getVersion, this throws when V is absent. The value it finds is treated as a
		// number.
		final CosObject cosObject = getDictionaryCosObjectValue( ASName.k_V );
		if( cosObject == null )
			throw new PDFInvalidDocumentException( "Unable to get Version." );
		final CosNumeric cosNumeric = (CosNumeric)cosObject;
		return cosNumeric.doubleValue();
	}

	/**
	 * Does this dictionary contain a V key?
	 * @return Does this dictionary contain a V key?
	 * 
	 */
	public boolean hasVersion( )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_V );
	}
	
	/**
	 * Gets the C key value on this object.
	 * 
	 * @return A PDFWebCaptureCommandsArray object from the C key, or null if
	 * there is no C key.
	 */
	public PDFWebCaptureCommandsArray getC()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return PDFWebCaptureCommandsArray.getInstance( getDictionaryCosObjectValue( ASName.k_C ) );
	}

	/**
	 * Sets the C key value on this object.
	 * 
	 * @param webCaptureCommands Setting the value of a C key. If null then any 
	 * existing C key value is deleted.
	 */
	public void setC( final PDFWebCaptureCommandsArray webCaptureCommands )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		// Null removes C, since C is optional. This differs from the required keys elsewhere in
		// this package, whose setters throw on null.
		if( webCaptureCommands == null )
			removeValue( ASName.k_C );
		else
			setDictionaryArrayValue( ASName.k_C, webCaptureCommands.getCosArray() );
	}

	/**
	 * Is there a C key on this object?
	 * 
	 * @return Is there a C key on this object?
	 */
	public boolean hasC( )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_C );
	}
	
}
