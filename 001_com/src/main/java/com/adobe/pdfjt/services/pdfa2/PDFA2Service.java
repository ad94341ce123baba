/*
 * Provides entry points for checking a PDFDocument against a PDF/A-2 conformance level and for
 * converting it, plus three lookups handed to MetadataProcessor. Both validate and convert reject
 * null arguments with PDFInvalidParameterException and then use XFAService to classify the
 * document. Only non-XFA documents reach a fresh DocumentProcessor. Validate also wraps its work
 * in repair-list and metadata cleanup steps.
 */
package com.adobe.pdfjt.services.pdfa2;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.pdfa2.processor.DocumentProcessor;
import com.adobe.pdfjt.services.pdfa2.processor.MetadataProcessor;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xmp.XMPService;

public class PDFA2Service
{
	// <=========================================================================
	// STATIC METHODS
	// ==========================================================================

	public static boolean validate(PDFDocument document, PDFA2ConformanceLevel conformanceLevel, PDFA2ValidationOptions validationOptions, PDFA2ValidationHandler validationHandler)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		// The repair list is switched off for the whole validation and back on in finally. It is
		// therefore restored on every exit path, including the parameter exceptions below and the
		// early false returned for XFA.
		try
		{
			document.getCosDocument().setUseRepairList(false);

			if (conformanceLevel == null)
			{
				throw new PDFInvalidParameterException("A conformance level must be specified.");
			}

			if (validationOptions == null)
			{
				throw new PDFInvalidParameterException("Validation options must be specified.");
			}

			if (validationHandler == null)
			{
				throw new PDFInvalidParameterException("A validation handler must be specified.");
			}

			// Check the document type -- we can only process regular PDF files
			PDFDocument.PDFDocumentType type = XFAService.getDocumentType(document);

			// An XFA document gives a false result, and neither the processor nor the handler is
			// called from here; convert throws instead.
			if (type.isXFA())
			{
				return false;
			}
			else
			{
				DocumentProcessor processor = new DocumentProcessor();
				// Validation passes null for the conversion options and handler positions, so the
				// processor gets only the validation pair.
				return processor.process(document, conformanceLevel, null, null, validationOptions, validationHandler);
			}
		}
		finally
		{
			document.getCosDocument().setUseRepairList(true);

			try
			{
				// Document metadata is released on every exit. A failure is wrapped in an
				// unchecked PDFRuntimeException, and in Java that replaces any exception already
				// leaving the try block.
				XMPService.releaseDocumentMetadata(document);
			}
			catch (Exception e)
			{
				throw new PDFRuntimeException("Unexpected exception occured while releasing document metadata", e);
			}
		}
	}

	public static boolean convert(PDFDocument document, PDFA2ConformanceLevel conformanceLevel, PDFA2ConversionOptions conversionOptions, PDFA2ConversionHandler conversionHandler)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
	{
		// Unlike validate, convert neither toggles the repair list nor releases metadata, so these
		// checks run outside any try/finally.
		if (conformanceLevel == null)
		{
			throw new PDFInvalidParameterException("A conformance level must be specified.");
		}

		if (conversionOptions == null)
		{
			throw new PDFInvalidParameterException("Conversion options must be specified.");
		}

		if (conversionHandler == null)
		{
			throw new PDFInvalidParameterException("A conversion handler must be specified.");
		}

		// Check the document type -- we can only process regular PDF files
		PDFDocument.PDFDocumentType type = XFAService.getDocumentType(document);

		// XFA forms cause an exception rather than a false result; any type that is neither
		// dynamic nor static goes on to the processor.
		if (type.isDynamic())
		{
			throw new PDFInvalidDocumentException("The PDF/A-2 conversion process does not support dynamic XFA PDF files.");
		}
		else if (type.isStatic())
		{
			throw new PDFInvalidDocumentException("The PDF/A-2 conversion process does not support static XFA PDF files.");
		}
		else
		{
			DocumentProcessor processor = new DocumentProcessor();
			// The same options and handler objects fill both the conversion and the validation
			// argument positions of process.
			return processor.process(document, conformanceLevel, conversionOptions, conversionHandler, conversionOptions, conversionHandler);
		}
	}

	/**
	 * Like the two lookups after it, this goes straight to MetadataProcessor, with no argument
	 * checks and without the metadata release that validate performs.
	 */
	public static String getVersion(PDFDocument document)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFInvalidParameterException
	{
		return MetadataProcessor.getVersion(document);
	}

	public static String getConformanceLevel(PDFDocument document)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFInvalidParameterException
	{
		return MetadataProcessor.getConformanceLevel(document);
	}

	public static String getAmendmentID(PDFDocument document)
		throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFInvalidParameterException
	{
		return MetadataProcessor.getAmendmentID(document);
	}
}
