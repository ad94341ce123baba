package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Wraps the value of an image's Mask entry, which is either an image stream or a colour key array.
 * Each getter returns null for the other form.
 */
public class PDFXObjectImageMask extends PDFCosObject
{
	private PDFXObjectImageMask(final CosObject cosObject)
		throws PDFInvalidDocumentException
	{
		super(cosObject);
	}

	/**
	 * <p> This creates an instance of PDFXObjectImageMask
	 * 
	 * @param cosObject The cosObject representing the ImageMask
	 * @return An instance of PDFXObjectImageMask
	 */
	public static PDFXObjectImageMask getInstance(final CosObject cosObject)
		throws PDFInvalidDocumentException
	{
		// Returns null when checkNullCosObject rejects the object. Otherwise the wrapper cached
		// for this CosObject is reused.
		if(checkNullCosObject(cosObject) == null)
		{
			return null;
		}

		PDFXObjectImageMask result = getCachedInstance(cosObject, PDFXObjectImageMask.class);

		if(result == null)
		{
			result = new PDFXObjectImageMask(cosObject);
		}

		return result;
	}

	/**
	 * <p> This creates an instance of PDFXObjectImageMask
	 * 
	 * @param doc the containing doc
	 * @param imageMask The XObjectImage representing the ImageMask
	 * @return An instance of PDFXObjectImageMask
	 * @throws PDFInvalidDocumentException
	 */
	public static PDFXObjectImageMask newInstance(final PDFDocument doc, final PDFXObjectImage imageMask)
		throws PDFInvalidDocumentException
	{
		// The doc parameter is not used. A fresh wrapper is built over the image's CosObject,
		// without consulting the cache that getInstance uses.
		return new PDFXObjectImageMask(imageMask.getCosObject());
	}

	/**
	 * <p> This creates an instance of PDFXObjectImageMask
	 * 
	 * @param doc the containing doc
	 * @param colorMask The ColorKeyMask representing the ImageMask
	 * @return An instance of PDFXObjectImageMask 
	 * @throws PDFInvalidDocumentException
	 */
	public static PDFXObjectImageMask newInstance(final PDFDocument doc, final PDFXObjectColorMask colorMask)
		throws PDFInvalidDocumentException
	{
		// As above, doc is ignored and a new wrapper is built directly over the colour mask's
		// CosObject.
		return new PDFXObjectImageMask(colorMask.getCosObject());
	}

	/**
	 * <p> This method returns a PDFXObjectImage
	 * 
	 * @return An instance of PDFXObjectImage
	 */
	public PDFXObjectImage getImageMask() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// type 7 is a stream
		if(getCosObject().getType() != CosObject.t_Stream)
		{
			return null;
		}

		return PDFXObjectImage.getInstance(getCosObject());
	}

	/**
	 * <p> This method returns a ColorKeyMask object
	 * 
	 * @return An instance of ColorKeyMask
	 */
	public PDFXObjectColorMask getColorMask() throws PDFInvalidDocumentException
	{
		// type 5 is an array
		if(getCosObject().getType() != CosObject.t_Array)
		{
			return null;
		}

		return PDFXObjectColorMask.getInstance(getCosObject());
	}
}
