package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Content set whose O entry is read as a PDFSISObjectArray. It also carries an R entry that holds
 * either one integer or an array of integers.
 */
public class PDFSpiderContentSetSIS extends PDFSpiderContentSet
{
	/**
	 * Constructor.
	 * 
	 * @param cosObject       PDF object to wrap.
	 */
	private PDFSpiderContentSetSIS( final CosObject cosObject )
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
	private PDFSpiderContentSetSIS(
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
	 * Factory method for creating a new PDFSpiderContentSetSIS instance.
	 * 
	 * @param pdfDocument The PDFDocument to associate with.
	 * @param references  R key value of this content set.
	 * @param urls        O key value of this content set.
	 * @return A new PDFSpiderContentSetSIS instance.
	 */
	public static PDFSpiderContentSetSIS newInstance(
			final PDFDocument    pdfDocument,
			final int            references,
			final PDFSISObjectArray urls
	)
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		// O is checked before the content set is constructed, so a null urls fails before any
		// dictionary is built for it.
		if (urls == null) {
			throw new PDFInvalidParameterException("O is required when creating newInstance of PDFSpiderContentSetSIS.");
		}
		final PDFSpiderContentSetSIS contentSet = new PDFSpiderContentSetSIS(pdfDocument, ASName.k_SIS);
		// A single reference is passed as a one-element array, so setReferences stores R as a
		// plain integer rather than an array.
		contentSet.setReferences(new int[] { references });
		contentSet.setO(urls);
		return contentSet;	
	}

	/**
	 * Factory method for wrapping a CosObject with a
	 * PDFSpiderContentSetSIS wrapper object.
	 * 
	 * @param cosObject The PDF object to wrap. May be
	 * 		CosNull.
	 * @return The newly created PDFSpiderContentSetSIS wrapper
	 * 		object, or null if cosObject is null or PDF null.
	 */
	public static PDFSpiderContentSetSIS getInstance( final CosObject cosObject )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		if( PDFCosObject.checkNullCosObject( cosObject ) == null )
			return null;

		// The wrapper already cached for this CosObject is reused, so repeated calls on the same
		// object return the same instance.
		PDFSpiderContentSetSIS result = PDFCosObject.
			getCachedInstance(
				cosObject,
				PDFSpiderContentSetSIS.class );

		if( result == null )
			result = new PDFSpiderContentSetSIS( cosObject );

		return result;
	}
	
	/**
	 * Gets the O key value of this PDFSpiderContentSetSIS object.
	 * 
	 * @return The O key value of this
	 * PDFSpiderContentSetSIS object.
	 */
	@Override
	public PDFSISObjectArray getO()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return PDFSISObjectArray.getInstance(
			getDictionaryCosObjectValue( ASName.k_O ) );
	}

	
	/**
	 * This replaces the O entry. Null is refused because O is required, so this setter can never
	 * remove it.
	 */
	public void setO( final PDFSISObjectArray urls )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		if( urls == null ) {
			throw new PDFInvalidParameterException(
				"O is a required key therefore cannot be removed.");
		} else {
			setDictionaryArrayValue( ASName.k_O, urls.getCosArray() );	
		}
	}

	/**
	 * Sets the R (reference) key of this PDFSpiderContentSetSIS object.
	 * 
	 * @param references A non-null array of integers. If there are
	 * 		more than one integer in the array the key value of the
	 * 		R entry will be an array. If there is only one element in the
	 * 		array then the R key value will be an integer. If references is null
	 * 		or empty then an exception will be thrown.
	 */
	public void setReferences( final int[] references )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException,
	PDFInvalidParameterException
	{
		// Null and empty are both rejected, so R can be replaced but never cleared through this
		// method.
		if (references == null || references.length == 0) {
			throw new PDFInvalidParameterException(
                    "References is a required key therefore cannot be removed.");
		} else if (references.length == 1) {
			// One value is stored as a bare integer. For example, {7} is written as R 7, while {7,
			// 9} is written as R [7 9].
			setDictionaryIntValue(ASName.k_R, references[0]);
		} else {
			// The whole array is copied, starting at index 0 and taking references.length items.
			final CosArray cosArray = PDFCosObject.makeCosArray(getPDFDocument(), references, 0, references.length);
			setDictionaryArrayValue(ASName.k_R, cosArray);
		}
	}

	/**
	 * Gets the value of the R entry of this PDFSpiderContentSetSIS object. The
	 * R key can either be an integer (one) or an array of integers (more
	 * than one).
	 * 
	 * @return An int array containing the value of the R key if any
	 * value exists, otherwise null is returned.
	 */
	public int[] getReferences()
	throws
	PDFIOException,
	PDFSecurityException,
	PDFInvalidDocumentException
	{
		int[] result = null;

		CosObject object = getDictionaryValue(ASName.k_R);
		// An absent R gives null, not an empty array. An R of any type other than integer or array
		// also leaves the result null.
		if (object != null) {
			// type 1: single integer, type 5: array of integers
			if (object.getType() == CosObject.t_Numeric) {
				result = new int[] { object.intValue() };
			} else if (object.getType() == CosObject.t_Array) {
				final CosArray cosArray = (CosArray)object;
				result = cosArray.getArrayInt();
			}
		}
		return result;
	}

	/**
	 * Does this document contain the R key.
	 * 
	 * @return Does this document contain the R key.
	 */
	public boolean hasReferences()
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		return dictionaryContains( ASName.k_R );
	}
	
}
