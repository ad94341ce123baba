package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.services.pdfa.processor.DocumentProcessor;
import com.adobe.pdfjt.services.pdfa.processor.MetadataProcessor;
import com.adobe.pdfjt.services.xfa.XFAService;
import com.adobe.pdfjt.services.xmp.XMPService;

/**
 * The <code>PDFAService</code> class is a facade for the various APIs used to
 * validate and convert PDF documents into PDF/A at the various conformance
 * levels.
 */
public class PDFAService
{
    /**
     * Performs the actual validation of the PDF document against the
     * specified PDF/A conformance level using the specified validation options.
     * The validation handler is used to report the errors as they are detected
     * in the PDF document.
     *
     * @param doc       The PDF document to be validated.
     * @param level     The conformance level to be validated against.
     * @param options   The options used by the validation process.
     * @param handler   The validation handler.
     * @return the result of the validation; <code>false</code> for XFA
     *  documents.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public static boolean validate(PDFDocument doc,
                                   PDFAConformanceLevel level,
                                   PDFAValidationOptions options,
                                   PDFAValidationHandler handler)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException
    {
        // The argument checks sit inside the try so the finally always re-enables the repair list
        // and releases metadata, even when a check throws.
        try
        {
            // Don't use a Repair List during validation
            doc.getCosDocument().setUseRepairList(false);

            if (level == null)
            {
                throw new PDFInvalidParameterException(
                        "A conformance level must be specified.");
            }

            if (options == null)
            {
                throw new PDFInvalidParameterException(
                        "Validation options must be specified.");
            }

            if (handler == null)
            {
                throw new PDFInvalidParameterException(
                        "A validation handler must be specified.");
            }

            // XFA documents are not processed. The caller gets false, the same value as a failed
            // validation, and the DocumentProcessor is never reached.
            if (XFAService.getDocumentType(doc).isXFA())
            {
                return false;
            }

            DocumentProcessor dp = new DocumentProcessor();
            // Validation passes null in the conversion slots. convert passes its options and
            // handler in both slots.
            return dp.process(doc, level, null, null, options, handler);
        }
        finally
        {
            // Enable Repair List
            doc.getCosDocument().setUseRepairList(true);

            try
            {
                // Metadata is released whether validation returned, returned early or threw.
                XMPService.releaseDocumentMetadata(doc);
            }
            catch(Exception e)
            {
                // Any release failure is wrapped unchecked. Because it is thrown from finally, it
                // replaces any exception already propagating.
                throw new PDFRuntimeException("Unexpected exception occured while releasing document metadata", e);
            }
        }
    }

    /**
     * Performs the actual conversion of the PDF document into a PDF/A at
     * the specified PDF/A conformance level using the specified conversion
     * options.  The conversion handler is used to report any issues that occur
     * during the conversion process.
     *
     * @param doc       The PDF document to be converted.
     * @param level     The conformance level to be converted to.
     * @param options   The options used by the conversion process.
     * @param handler   The conversion handler.
     * @return <code>true</code> if the conversion was succesful;
     *  <code>false</code> if an error occurred.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidParameterException
     */
    public static boolean convert(PDFDocument doc,
                                  PDFAConformanceLevel level,
                                  PDFAConversionOptions options,
                                  PDFAConversionHandler handler)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidParameterException
    {
        // All parameter checks run before the document type is read, so a null argument is
        // reported ahead of any XFA or transparency rejection.
        if (level == null)
        {
            throw new PDFInvalidParameterException(
                    "A conformance level must be specified.");
        }

        if (options == null)
        {
            throw new PDFInvalidParameterException(
                    "Conversion options must be specified.");
        }

        if (handler == null)
        {
            throw new PDFInvalidParameterException(
                    "A conversion handler must be specified.");
        }

        // The type is read once and reused for both XFA checks.
        final PDFDocument.PDFDocumentType type = XFAService.getDocumentType(doc);
        
        // Unlike validate, which quietly returns false for any XFA, conversion throws with a
        // message specific to dynamic or static XFA.
        if (type.isDynamic()) {
            throw new PDFInvalidDocumentException(
                    "The PDF/A conversion process does not support dynamic XFA PDF files.");
        }
        
        if (type.isStatic()) {
            throw new PDFInvalidDocumentException(
                    "The PDF/A conversion process does not support static XFA PDF files.");
        }
        
        // A document with transparency is rejected as a whole before any processing starts.
        if (doc.hasTransparency()) {
            throw new PDFInvalidDocumentException(
                    "The PDF/A conversion process does not support PDF files that contain transparencies.");
        }

        DocumentProcessor dp = new DocumentProcessor();
        // The conversion options and handler also fill the validation slots, so the same objects
        // receive both kinds of callbacks.
        return dp.process(doc, level, options, handler, options, handler);
    }

    /**
     * Gets the document's PDF/A version.
     *
     * @param doc The PDF document to query.
     * @return The document's PDF/A version.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidXMLException
     * @throws PDFInvalidParameterException
     */
    public static String getVersion(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidXMLException,
                   PDFInvalidParameterException
    {
        return MetadataProcessor.getVersion(doc);
    }

    /**
     * Gets the document's PDF/A conformance level.
     *
     * @param doc The PDF document to query.
     * @return The document's PDF/A conformance level.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidXMLException
     * @throws PDFInvalidParameterException
     */
    public static String getConformanceLevel(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidXMLException,
                   PDFInvalidParameterException
    {
        return MetadataProcessor.getConformanceLevel(doc);
    }

    /**
     * Gets the ID of the amendment that the document conforms to.
     *
     * @param doc The PDF document to query.
     * @return The ID of the amendment that the document conforms to.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFInvalidXMLException
     * @throws PDFInvalidParameterException
     */
    public static String getAmendmentID(PDFDocument doc)
            throws PDFInvalidDocumentException, PDFIOException,
                   PDFSecurityException, PDFInvalidXMLException,
                   PDFInvalidParameterException
    {
        return MetadataProcessor.getAmendmentID(doc);
    }

}
