/*
 * Declares the single entry point for document modification analysis: an implementation takes one
 * DocModAnalyzerParams bundle and returns a DocModAnalyzerResult, or throws one of four PDF
 * exceptions.
 */
package com.adobe.pdfjt.services.digsig.docmodanalysis;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

public interface DocModAnalyzer
{
	public abstract DocModAnalyzerResult doModAnalysis(DocModAnalyzerParams docModAnalyzerParams)
		throws PDFIOException,
			PDFInvalidDocumentException,
			PDFSecurityException,
			PDFInvalidParameterException;
}
