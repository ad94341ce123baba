package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFStream;

/**
 * Wraps one web capture command dictionary. URL is required; S, H, CT, P, L and F are optional.
 */
public class PDFWebCaptureCommand extends PDFCosDictionary
{
	/**
	 * Constructor.
	 * 
	 * @param cosObject       PDF object to wrap.
	 */
	private PDFWebCaptureCommand( final CosObject cosObject )
	throws
	PDFInvalidDocumentException
	{
		super( cosObject );
	}
	
	/**
	 * Factory method for creating a new PDFWebCaptureCommand.
	 * 
	 * @param pdfDocument - The PDFDocument to associate with.
	 * @param urlValue    - The value of the required URL key.
	 * @return A new PDFWebCaptureCommand instance.
	 */
	public static PDFWebCaptureCommand newInstance(
			final PDFDocument pdfDocument,
			final ASString    urlValue )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		// URL is checked before the dictionary is created, so a null urlValue leaves nothing
		// behind in the document.
		if (urlValue == null) {
			throw new PDFInvalidParameterException("URL is required when creating newInstance of PDFWebCaptureCommand.");
		}
		
		final CosDictionary dictionary = PDFCosObject.newCosDictionary( pdfDocument );
		final PDFWebCaptureCommand spiderInfo = new PDFWebCaptureCommand( dictionary );
		// URL is set right after creation, so every command made here already satisfies the
		// required key.
		spiderInfo.setURL( urlValue );
		return spiderInfo;
	}
	
	/**
	 * Factory method that wraps an existing CosObject with a PDFWebCaptureCommand object.
	 * 
	 * @param cosObject The PDF object to wrap. May be CosNull.
	 * @return The newly created PDFWebCaptureCommand or null if the PDF object is null or PDF null.
	 */
	public static PDFWebCaptureCommand getInstance( final CosObject cosObject )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException		
	{
		if( PDFCosObject.checkNullCosObject( cosObject ) == null )
			return null;

		// The wrapper already cached for this CosObject is reused, so repeated calls on the same
		// object return the same instance.
		PDFWebCaptureCommand result = PDFCosObject.getCachedInstance(cosObject, PDFWebCaptureCommand.class );
		if( result == null )
			result = new PDFWebCaptureCommand( cosObject );
		return result;
	}
	
	/**
	 * Gets the S key value of this PDFWebCaptureCommand object.
	 * 
	 * @return Gets the S key value of this PDFWebCaptureCommand object.
	 */
	public PDFWebCaptureCommandSettings getS()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		// S is wrapped through PDFWebCaptureCommandSettings.getInstance, so the same settings
		// object always yields the same cached wrapper.
		return PDFWebCaptureCommandSettings.getInstance( getDictionaryCosObjectValue( ASName.k_S ) );
	}

	/**
	 * Sets the S key value of this PDFWebCaptureCommand object.
	 * 
	 * @param settings The settings object of this object.
	 */
	public void setS( final PDFWebCaptureCommandSettings settings )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		setDictionaryValue( ASName.k_S, settings );
	}

	/**
	 * Does this document contain the S key.
	 * 
	 * @return This is true if there is an S key otherwise it is false.
	 */
	public boolean hasS()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_S );
	}
	
	/**
	 * Gets the H (HTTP request) key on this object.
	 * 
	 * @return A ASString object containing the value of the H key. 
	 */
	public ASString getHTTPRequest()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return getDictionaryStringValue( ASName.k_H );
	}

	/**
	 * Sets the H (HTTP request) key on this object.
	 *   
	 * @param value The H key value.
	 */
	public void setHTTPRequest( final ASString value )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		setDictionaryASStringValue( ASName.k_H, value );
	}
	
	/**
	 * Sets the H (HTTP request) key on this object.
	 *   
	 * @param data The H key value as a byte array.
	 */
	public void setHTTPRequest( final byte[] data )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		setDictionaryByteArrayValue( ASName.k_H, data );
	}
	
	/**
	 *  Does this dictionary contain the H key.
	 * 
	 * @return Does this dictionary contain the H key.
	 */
	public boolean hasHTTPRequest( )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_H );
	}
	
	/**
	 * Gets the CT key on this object.
	 * 
	 * @return The CT value. 
	 */
	public ASString getContentType()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return getDictionaryStringValue( ASName.k_CT );
	}

	
	/**
	 * Sets the CT key on this object.
	 * 
	 * @param value The CT key value.
	 */
	public void setContentType( final ASString value )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		setDictionaryASStringValue( ASName.k_CT, value );
	}
	
	
	/**
	 * Sets the CT key on this object.
	 * 
	 * @param data The CT key value as a byte array.
	 */
	public void setContentType( final byte[] data )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		setDictionaryByteArrayValue( ASName.k_CT, data );
	}
	
	/**
	 *  Does this dictionary contain the CT key.
	 * 
	 * @return Does this dictionary contain the CT key.
	 */
	public boolean hasContentType()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_CT );
	}
	
	/**
	 * Gets the URL key from this object.
	 * 
	 * The URL to be spidered. This key is required.
	 * 
	 * @return A ASString containing the URL value, or null if there
	 * 		is no URL key. This could indicate an invalid PDF document.
	 * 
	 */
	public ASString getURL()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return getDictionaryStringValue( ASName.k_URL );
	}

	/**
	 * Sets the URL key of this PDFWebCaptureCommand object.
	 * 
	 * The URL to be spidered. This key is required. If
	 * this value is null an exception is thrown.
	 * 
	 * @param value The non-null URL.
	 * 
	 */
	public void setURL( final ASString value )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		// Null is refused because URL is required, so this setter can never remove it.
		if( value == null )
			throw new PDFInvalidParameterException(
				"URL is a required key therefore cannot be removed.");
		else	
			setDictionaryASStringValue( ASName.k_URL, value );
	}

	/**
	 * Sets the URL key of this PDFWebCaptureCommand object.
	 * 
	 * The URL to be spidered. This key is required. If
	 * this value is null an exception is thrown.
	 * 
	 * @param data The non-null URL as a byte array.
	 * 
	 */
	public void setURL( final byte[] data )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		// The byte-array form follows the same rule as the ASString form. It writes the same URL
		// key, so the last call wins.
		if( data == null )
			throw new PDFInvalidParameterException(
				"URL is a required key therefore cannot be removed.");
		else
			setDictionaryByteArrayValue( ASName.k_URL, data );
	}
	
	/**
	 * Gets the URL key from this object or throws an exception.
	 * 
	 * The value of the URL key, if null will cause an exception
	 * to be thrown.
	 *
	 * @return A ASString containing the URL value.
	 */
	public ASString requireURL()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		// Unlike getURL, which returns null when URL is absent, this throws a
		// PDFInvalidDocumentException.
		final ASString value = getDictionaryStringValue( ASName.k_URL );
		if( value == null )
			throw new PDFInvalidDocumentException( "Could not get URL" );
		return value;
	}

	/**
	 * Is there a URL key on this object?
	 * 
	 * @return Is there a URL key on this object?
	 */
	public boolean hasURL( )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_URL );
	}
	
	/**
	 * Gets the P (posted data) key from this object as a stream.
	 * 
	 * @return A PDFStream object from the P key.
	 */
	public PDFStream getPostedDataAsStream()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		// P may hold either a stream or a string. This getter reads it as a stream, and
		// getPostedDataAsString reads the same key as a string.
		return PDFStream.getInstance( getDictionaryCosObjectValue( ASName.k_P ) );
	}

	/**
	 * Sets the P (posted data) key with the supplied PDFStream object.
	 *  
	 * @param data The PDF stream.
	 */
	public void setPostedData( final PDFStream data )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		// All three P setters (stream, ASString, byte array) write the same key, so each one
		// replaces whatever any of the others stored.
		setDictionaryValue( ASName.k_P, data );
	}
	
	/**
	 * Gets the P (posted data) key as a ASString from this object.
	 * 
	 * @return A ASString object from the P key.
	 */
	public ASString getPostedDataAsString()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return getDictionaryStringValue( ASName.k_P );
	}

	/**
	 * Sets the P (posted data) key with the supplied ASString object.
	 *  
	 * @param data The data to be added as the string value of P
	 */
	public void setPostedData( final ASString data )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		setDictionaryASStringValue( ASName.k_P, data );
	}
	
	/**
	 * Sets the P (posted data) key with the supplied byte array.
	 *  
	 * @param data The byte array data
	 */
	public void setPostedData( final byte[] data )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		setDictionaryByteArrayValue( ASName.k_P, data );
	}
	
	/**
	 *  Does this dictionary contain the P key.
	 * 
	 * @return Does this dictionary contain the P key.
	 */
	public boolean hasPostedData( )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_P );
	}
	
	/**
	 * Gets the L (levels) key from this object.
	 *  
	 * @return The value of the L key.
	 */
	public int getLevels()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		// L is read and written as a plain integer.
		return getDictionaryIntValue( ASName.k_L );
	}

	/**
	 * Set the L (Levels) key to the given value.
	 * 
	 * @param levels The value of the L key.
	 */
	public void setLevels( final int levels )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		setDictionaryIntValue( ASName.k_L, levels );
	}
	
	/**
	 * Is there an L key in this dictionary?
	 * 
	 * @return Is there an L key in this dictionary?
	 */
	public boolean hasLevels( )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_L );
	}
	
	/**
	 * Gets the F (Flags) key from this object.
	 *  
	 * @return The value of the F key.
	 */
	public int getFlags()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		// F is kept as a single integer, so all flags are packed into one value.
		return getDictionaryIntValue( ASName.k_F );
	}

	/**
	 * Set the F (Flags) value on this object.
	 * 
	 * @param flags The flag value.
	 */
	public void setFlags( final int flags )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		setDictionaryIntValue( ASName.k_F, flags );
	}
	
	/**
	 * Is there an F key in this dictionary?
	 * 
	 * @return Is there an F key in this dictionary?
	 */
	public boolean hasFlags( )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_F );
	}
}
