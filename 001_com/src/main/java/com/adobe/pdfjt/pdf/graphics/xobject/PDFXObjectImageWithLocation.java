package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASRectangle;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;

/**
 * <p> This class encapsulates the XObjectImage together with its location
 * 
 */
public class PDFXObjectImageWithLocation
{
	/**
	 * <p> constructor
	 * 
	 * @param doc the document containing the image
	 * @param xImage instance of XObjectImage
	 * @param ctm transformation matrix used to transform the image prior to painting
	 */
	public PDFXObjectImageWithLocation(final PDFDocument doc, final PDFXObjectImage xImage,
		final ASMatrix ctm)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		// The location is derived once, here. setXImage does not recompute it, and the matrix has
		// no setter, so it stays tied to the constructor's ctm.
		this.xImage = xImage;
		this.ctm = ctm;
		// The document must be set before createImageLocation, because PDFRectangle.newInstance
		// needs it.
		this.document = doc;

		this.createImageLocation();
	}

	/**
	 * <p> getter for transformation matrix applied to the XObjectImage prior to painting
	 */
	public ASMatrix getMatrix()
	{
		return this.ctm;
	}

	/**
	 * <p> getter for the xobjectimage
	 */
	public PDFXObjectImage getXImage()
	{
		return this.xImage;
	}

	/**
	 * <p> setter for the xobjectimage
	 */
	public void setXImage(final PDFXObjectImage image)
	{
		this.xImage = image;
	}

	/**
	 * <p> getter for the xobjectimage location
	 */
	public PDFRectangle getLocation()
	{
		return this.location;
	}

	/**
	 * <p> setter for the xobjectimage location
	 */
	public void setLocation(final PDFRectangle location)
	{
		this.location = location;
	}

	/**
	 * <p> calculate the XObjectImage location
	 */
	public void createImageLocation()
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		/**
		 * the initial basis form(by default) is a bounding box consisting of corners[0,0], [1,0],[1,1],[0,1],
		 * transform it with this.ctm
		 */
		final ASRectangle newRect = new ASRectangle(0.0, 0.0, 1.0, 1.0).transform(this.ctm);

		// An image occupies the unit square in its own space, so transforming that square by the
		// ctm gives where it lands. For example, a ctm of [200 0 0 100 50 50] maps it to
		// (50,50)-(250,150).
		this.setLocation(PDFRectangle.newInstance(this.document, newRect));
	}

	/** the tranformation matrix used to apply to the image bbox prior to painting */
	private ASMatrix ctm;

	/** the location where the XObjectImage will be displayed */
	private PDFRectangle location;

	/** an instance of PDFXObjectImage */
	private PDFXObjectImage xImage;

	/** the doc where the image is in */
	final private PDFDocument document;
}
