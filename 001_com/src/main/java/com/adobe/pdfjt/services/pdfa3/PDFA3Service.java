/*
 * Entry points for PDF/A-3 work, which hand the document to the PDF/A-2 DocumentProcessor with a
 * caller-chosen conformance level, plus metadata getters that delegate to MetadataProcessor.
 * Validation passes null conversion options and handler. Conversion passes its own options and
 * handler in both the conversion and validation slots. Validation also turns off the COS
 * document's repair list for its run, and in a finally block turns it back on and releases the
 * document's XMP metadata, even when an exception is thrown.
 */
package com.adobe.pdfjt.services.pdfa3;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.processor.DocumentProcessor;
import com.adobe.pdfjt.services.pdfa2.processor.MetadataProcessor;
import com.adobe.pdfjt.services.xmp.XMPService;

public class PDFA3Service
{
  public PDFA3Service()
  {
  }

  public static boolean validate(PDFDocument document, PDFA2ConformanceLevel conformanceLevel, PDFA2ValidationOptions validationOptions, PDFA2ValidationHandler validationHandler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    boolean ret = false;
    try {
      // The repair list is disabled before the parameter checks, so a rejected null argument still
      // reaches the finally block that re-enables it.
      document.getCosDocument().setUseRepairList(false);
      if (conformanceLevel == null) throw new PDFInvalidParameterException("A conformance level must be specified.");
      if (validationOptions == null) throw new PDFInvalidParameterException("Validation options must be specified.");
      if (validationHandler == null) throw new PDFInvalidParameterException("A validation handler must be specified.");
      DocumentProcessor docProcessor = new DocumentProcessor();
      ret = docProcessor.process(document, conformanceLevel, null, null, validationOptions, validationHandler);
    }
    finally {
      // Set to true unconditionally, not to whatever setting it had before the call. A failure
      // releasing metadata is wrapped in PDFRuntimeException, which replaces any exception already
      // propagating.
      document.getCosDocument().setUseRepairList(true);
//    release the document's metadata XMP
      try { XMPService.releaseDocumentMetadata(document); }
      catch (Exception ex) { throw new PDFRuntimeException("Unexpected exception occured while releasing document metadata", ex); }
    }
    return ret;
  }

  public static boolean convert(PDFDocument document, PDFA2ConformanceLevel conformanceLevel, PDFA2ConversionOptions conversionOptions, PDFA2ConversionHandler conversionHandler) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidParameterException
  {
    if (conformanceLevel == null) throw new PDFInvalidParameterException("A conformance level must be specified.");
    if (conversionOptions == null) throw new PDFInvalidParameterException("Conversion options must be specified.");
    if (conversionHandler == null) throw new PDFInvalidParameterException("A conversion handler must be specified.");
    DocumentProcessor docProcessor = new DocumentProcessor();
    // The same options and handler objects fill both the conversion and the validation parameters.
    // Unlike validate, this path neither touches the repair list nor releases the metadata.
    return docProcessor.process(document, conformanceLevel, conversionOptions, conversionHandler, conversionOptions, conversionHandler);
  }

	public static String getVersion(PDFDocument document)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFInvalidXMLException,
			PDFInvalidParameterException {
		return MetadataProcessor.getVersion(document);
	}

	public static String getConformanceLevel(PDFDocument document)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFInvalidXMLException,
			PDFInvalidParameterException {
		return MetadataProcessor.getConformanceLevel(document);
	}

	public static String getAmendmentID(PDFDocument document)
			throws PDFInvalidDocumentException, PDFIOException,
			PDFSecurityException, PDFInvalidXMLException,
			PDFInvalidParameterException {
		return MetadataProcessor.getAmendmentID(document);
	}

}
