package com.adobe.pdfjt.services.optimizer;

import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.fontset.PDFFontSet;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.optimizer.fontimpl.EmbeddedFontOptimizer;

/**
 * Main class which handles the optimization of PDF.
 */
public class OptimizerService {
	/**
	 * Optimizes the embedded fonts in the provided PDF document.
	 *
	 * @param document
	 *            PDFDocument object
	 * @param fontSet
	 *            font set used during the optimization
	 * @throws PDFInvalidDocumentException
	 * @throws PDFIOException
	 * @throws PDFSecurityException
	 * @throws PDFFontException
	 */
	public static void optimzeEmbeddedFonts(PDFDocument document, PDFFontSet fontSet) throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFFontException {
		// All work is delegated to EmbeddedFontOptimizer with both arguments as given. Nothing is
		// returned, so callers see the outcome only through the document and the declared
		// exceptions.
		EmbeddedFontOptimizer.procureEmbeddedFontOptimizer(document, fontSet);
		
	}
}
