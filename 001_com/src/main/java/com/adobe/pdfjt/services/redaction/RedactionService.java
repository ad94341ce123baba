package com.adobe.pdfjt.services.redaction;

import com.adobe.internal.io.ByteWriter;
import com.adobe.pdfjt.core.exceptions.PDFFontException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.exceptions.PDFUnsupportedFeatureException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFSaveFullOptions;
import com.adobe.pdfjt.services.redaction.impl.RedactionProcessor;
import com.adobe.pdfjt.services.xfa.XFAService;

/**
 * The RedactionService class provides a method applyRedaction that automatically
 * applies all redaction marks in the document to remove content and metadata from under the marks and
 * clear the document of redaction marks.
 *
 */
public class RedactionService {
  /**
   * Realize and apply all redaction marks of the PDF document, and save the document
   * @param document PDF document to be redacted.
   * @param redactionOptions Redaction options that need to be provided to RedactionService.
   * @param writer Saved redacted PDF
   * @throws PDFInvalidParameterException
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFUnableToCompleteOperationException
   * @throws PDFFontException
   */
  public static void applyRedaction(PDFDocument document,
                                    RedactionOptions redactionOptions,
                                    ByteWriter writer) 
                                        throws PDFInvalidParameterException, 
                                                PDFInvalidDocumentException, 
                                                PDFIOException,
                                                PDFSecurityException,
                                                PDFUnableToCompleteOperationException,
                                                PDFFontException {
    // All arguments and the document type are checked before redaction starts. A rejected call
    // therefore leaves the document unchanged.
    if (document == null) {
      throw new PDFInvalidParameterException("PDF Document must be specified"); 
    }
    if (writer == null) {
      throw new PDFInvalidParameterException("A writer must be specified for saving the redacted document"); 
    }
    
    if (XFAService.getDocumentType(document).isDynamic()) {
        throw new PDFUnsupportedFeatureException("The PDF redaction process does not support dynamic XFA PDF files.");
    }
    
    // Null options fall back to the defaults with a no-op handler.
    if (redactionOptions == null) {
      redactionOptions = new RedactionOptions(null); 
    }
    RedactionProcessor redactionProcessor = new RedactionProcessor(document, redactionOptions);
    // Redaction changes the caller's document in place. It stays redacted even if the save below
    // fails.
    redactionProcessor.redactDocument();
    
    // A full save rewrites the file. An incremental save would append to the original bytes and
    // leave the removed content in the earlier revision.
    PDFSaveFullOptions options = PDFSaveFullOptions.newInstance();
    document.save(writer, options);
  }
}
