package com.adobe.pdfjt.pdf.filters;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

import java.util.Map;

/**
 * A Flate filter is stored as a two-element array: the FlateDecode name, then the parameters or a
 * null object.
 */
public class PDFFilterFlate extends PDFFilter
{

	private PDFFilterFlate(CosObject cosObj)
			throws PDFInvalidDocumentException
	{
		super(cosObj);
	}

	/**
	 * Creates a new {@code PDFFilterFlate} object from
	 * the specified {@code PDFDocument} and
	 * {@code PDFFilterParams} object.
	 *
	 * @param pdfDoc the document context
	 * @param parms the parameters, can be {@code null}
	 *
	 * @return the new object
	 *
	 * @throws PDFInvalidDocumentException if an internal
	 *         inconsistency in the request or the document is
	 *         detected
	 * @throws PDFIOException if an IO error occurs
	 * @throws PDFSecurityException if a security permission prohibits
	 *         creation of the object
	 */
	public static PDFFilterFlate newInstance( PDFDocument pdfDoc, PDFFilterParams parms)
			throws PDFInvalidDocumentException,
			PDFIOException,
			PDFSecurityException
	{
		CosArray cosArray = PDFCosObject.newCosArray(pdfDoc);
		cosArray.addName(ASName.k_FlateDecode);
		// The null object keeps the parameter slot at index 1 even when there are no parameters.
		cosArray.add(parms != null ? parms.getCosObject() : pdfDoc.getCosDocument().createCosNull());
		return new PDFFilterFlate(cosArray);
	}


	/**
	 * Creates a new {@code PDFFilterFlate} object from
	 * the specified {@code PDFDocument} and a
	 * map of parameters.
	 *
	 * @param pdfDoc the document context
	 * @param parmsMap the parameters (can be {@code null})
	 *
	 * @return the new object
	 *
	 * @throws PDFInvalidDocumentException if an internal
	 *         inconsistency in the request or the document is
	 *         detected
	 * @throws PDFIOException if an IO error occurs
	 * @throws PDFSecurityException if a security permission prohibits
	 *         creation of the object
	 */
	public static PDFFilterFlate newInstance(PDFDocument pdfDoc, Map parmsMap)
			throws PDFInvalidDocumentException,
			PDFIOException,
			PDFSecurityException
	{
		// A null map passes null parameters, which yields the null placeholder.
		return newInstance( pdfDoc, parmsMap != null ? PDFFilterParams.newInstance(pdfDoc, parmsMap) : null);
	}
}
