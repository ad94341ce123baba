package com.adobe.pdfjt.pdf.interchange.webcapture;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Typed list of PDFWebCaptureCommand entries, read as the C entry of PDFSpiderInfo.
 */
public class PDFWebCaptureCommandsArray extends PDFCosArrayList<PDFWebCaptureCommand>
{
	/**
	 * Constructor. For internal use only.
	 * 
	 * @param cosObject       PDF object to wrap.
	 */
	private PDFWebCaptureCommandsArray( final CosObject cosObject )
	throws
	PDFInvalidDocumentException
	{
		super( cosObject );
	}

	/**
	 * Factory method for creating a new empty PDFWebCaptureCommandsArray.
	 * 
	 * @param pdfDocument The PDFDocument to associate with.
	 * @return A new PDFWebCaptureCommandsArray instance.
	 */
	public static PDFWebCaptureCommandsArray newInstance( final PDFDocument pdfDocument )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		// The new array starts empty; commands are added through the list methods.
		final CosArray cosArray = PDFCosObject.newCosArray( pdfDocument );
		return new PDFWebCaptureCommandsArray( cosArray );
	}
	
	/**
	 * Factory method that wraps an existing CosObject with a PDFWebCaptureCommandsArray object.
	 * 
	 * @param cosObject The PDF object to wrap. May be CosNull.
	 * @return The newly created PDFWebCaptureCommandsArray or null if the PDF object is null or PDF null.
	 */
	public static PDFWebCaptureCommandsArray getInstance( final CosObject cosObject )
	throws
	PDFInvalidDocumentException	
	{
		if( PDFCosObject.checkNullCosObject( cosObject ) == null )
			return null;

		// The wrapper already cached for this CosObject is reused, so repeated calls on the same
		// object return the same instance.
		PDFWebCaptureCommandsArray result = PDFCosObject.getCachedInstance(
				cosObject,
				PDFWebCaptureCommandsArray.class );
		if( result == null )
			result = new PDFWebCaptureCommandsArray( cosObject );
		return result;
	}
	
	@Override
	protected PDFWebCaptureCommand itemInstantiator(
			final CosObject item )
	throws
	PDFInvalidDocumentException,
	PDFIOException,
	PDFSecurityException
	{
		// Each element comes back as a cached PDFWebCaptureCommand wrapper. A null or PDF-null
		// element gives null.
		return PDFWebCaptureCommand.getInstance( item );
	}
}
