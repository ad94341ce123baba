package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Content set whose O entry is read as a PDFSPSObjectArray. It may also hold optional T (title)
 * and TID text entries, and it has no R entry.
 */
public class PDFSpiderContentSetSPS extends PDFSpiderContentSet
{
	/**
	 * Constructor.
	 * 
	 * @param cosObject       PDF object to wrap.
	 */
	private PDFSpiderContentSetSPS( final CosObject cosObject )
	throws
	PDFInvalidDocumentException
	{
		super( cosObject );
	}
	
	/**
	 * Constructor.
	 * 
	 * @param pdfDocument  PDF document to associate with.
	 * @param webcaptureID Web capture ID of this content set.
	 */
	private PDFSpiderContentSetSPS(
			final PDFDocument pdfDocument,
			final ASName      webcaptureID )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		super( pdfDocument, webcaptureID );
	}
	
	/**
	 * Factory method for creating a new PDFSpiderContentSetSPS instance.
	 * 
	 * @param pdfDocument The PDFDocument to associate with.
	 * @param urls      O key value of this content set.
	 * @return A new PDFSpiderContentSetSPS instance.
	 */
	public static PDFSpiderContentSetSPS newInstance(
			final PDFDocument    pdfDocument,
			final PDFSPSObjectArray urls )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		// O is checked before the content set is constructed, so a null urls fails before any
		// dictionary is built for it.
		if (urls == null) {
			throw new PDFInvalidParameterException("Objects is required when creating newInstance of PDFSpiderContentSetSPS.");
		}
		final PDFSpiderContentSetSPS contentSet = new PDFSpiderContentSetSPS(pdfDocument, ASName.k_SPS);
		contentSet.setO(urls);
		return contentSet;	
	}

	/**
	 * Factory method for wrapping a CosObject with a
	 * PDFSpiderContentSetSPS wrapper object.
	 * 
	 * @param cosObject The PDF object to wrap. May be
	 * 		CosNull.
	 * @return The newly created PDFSpiderContentSetSPS wrapper
	 * 		object, or null if cosObject is null or PDF null.
	 */
	public static PDFSpiderContentSetSPS getInstance( final CosObject cosObject )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		if( PDFCosObject.checkNullCosObject( cosObject ) == null )
			return null;

		// The wrapper already cached for this CosObject is reused, so repeated calls on the same
		// object return the same instance.
		PDFSpiderContentSetSPS result = PDFCosObject.
			getCachedInstance(
				cosObject,
				PDFSpiderContentSetSPS.class );

		if( result == null )
			result = new PDFSpiderContentSetSPS( cosObject );

		return result;
	}
	
	/**
	 * Gets the O key value of this PDFSpiderContentSetSPS object.
	 * 
	 * @return The O key value of this
	 * PDFSpiderContentSetSPS object.
	 */
	@Override
	public PDFSPSObjectArray getO()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return PDFSPSObjectArray.getInstance(
			getDictionaryCosObjectValue( ASName.k_O ) );
	}

	/**
	 * This replaces the O entry. Null is refused because O is required, so this setter can never
	 * remove it.
	 */
	public void setO( final PDFSPSObjectArray urls )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		if (urls == null) {
			throw new PDFInvalidParameterException(
                    "O is a required key therefore cannot be removed.");
		}
		setDictionaryArrayValue(ASName.k_O, urls.getCosArray());
	}

	/**
	 * Gets the T (title) key value on this object.
	 * 
	 * @return a text string from the T key.
	 */
	public ASString getTitle()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return getDictionaryStringValue( ASName.k_T );
	}

	/**
	 * Sets the T (title) key on this object.
	 * 
	 * @param value The text string containing the title value.
	 */
	public void setTitle( final ASString value )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		// The ASString and byte-array setters both write the same T key, so whichever runs last
		// decides the stored value.
		setDictionaryASStringValue( ASName.k_T, value );
	}
	
	/**
	 * Sets the T (title) key on this object.
	 * 
	 * @param data The title value as a byte array.
	 */
	public void setTitle( final byte[] data )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		setDictionaryByteArrayValue( ASName.k_T, data );
	}
	
	/**
	 * Does this dictionary contain a T key?
	 * 
	 * @return Does this dictionary contain a T key?
	 * 
	 */
	public boolean hasTitle( )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_T );
	}
	
	/**
	 * Gets the TID attribute.
	 *  
	 * @return The TID text string value. 
	 */
	public ASString getTextID()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		// TID is read as a string. Its two setters, for ASString and byte array, write the same
		// key and overwrite each other.
		return getDictionaryStringValue( ASName.k_TID );
	}

	/**
	 * Sets the TID attribute.
	 * 
	 * @param value The text value to set as a ASString
	 */
	public void setTextID( final ASString value )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		setDictionaryASStringValue( ASName.k_TID, value );
	}
	
	/**
	 * Sets the TID attribute.
	 * 
	 * @param data The text value to be set as a byte array.
	 */
	public void setTextID( final byte[] data )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		setDictionaryByteArrayValue( ASName.k_TID, data );
	}
	
	/**
	 * Does this dictionary contain a TID key?
	 * 
	 * @return Does this dictionary contain a TID key?
	 * 
	 */
	public boolean hasTextID( )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_TID );
	}
}
