package com.adobe.pdfjt.services.digsig.spi;

import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFNamedXFAImages;

import java.io.InputStream;

/**
 * Builds a preview PDFDocument from an XDP stream. The sign flag tells the generator that signing
 * is requested.
 */
public interface XFASnapshotInterface {
	/**
	 * generates the previewDocument
	 * 
	 * @param xdpInputStream
	 * @param sign
	 *            - indicates if signing is requested
	 * @param images
	 *            - {@link PDFNamedXFAImages} object
	 * @return PDFDocument
	 */
	public PDFDocument generate(final InputStream xdpInputStream, final boolean sign, final PDFNamedXFAImages images);
}
