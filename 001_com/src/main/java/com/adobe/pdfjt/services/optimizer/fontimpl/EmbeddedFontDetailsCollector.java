/*
 * Builds one EmbeddedFontDetails per PDF font by running a font collector over every page's
 * content, with all pages sharing a single map from font to details. The result is the map's
 * values once all pages are done.
 */
package com.adobe.pdfjt.services.optimizer.fontimpl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.content.processor.StatefulContentStreamProcessor;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.font.PDFFont;
import com.adobe.pdfjt.pdf.page.PDFPage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Walks all the pages and extracts the embedded font details from the PDF document.
 * @see EmbeddedFontDetails
 */

public class EmbeddedFontDetailsCollector {

	/**
	 * Shared across all pages, so a font used on several pages keeps one details object.
	 */
	private Map<PDFFont, EmbeddedFontDetails> fontDetailsByFont;
	private PDFDocument document;

	public EmbeddedFontDetailsCollector(PDFDocument document) {
		super();
		this.document = document;
		this.fontDetailsByFont = new HashMap<PDFFont, EmbeddedFontDetails>();
	}

	/**
	 * Each call walks the pages again into the same map, so entries from an earlier call stay.
	 */
	public Collection<EmbeddedFontDetails> getEmbeddedFontDetails() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		for(Iterator iterator = document.requirePages().iterator(); iterator.hasNext();) {
			PDFPage page = (PDFPage) iterator.next();
			collectFonts(page);

		}

		return fontDetailsByFont.values();
	}

	private void collectFonts(PDFPage pdfPage) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException {
		// A new collector and processor are made for each page, but they all receive the same map.
		EmbeddedFontCollector collector = new EmbeddedFontCollector(pdfPage, fontDetailsByFont);
		StatefulContentStreamProcessor processor = new StatefulContentStreamProcessor(collector);
		processor.process(pdfPage);
	}

}
