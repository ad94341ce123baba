/*
 * Checks the XMP metadata of a PDF document, and of single dictionaries, against the PDF/A-2 and
 * PDF/A-3 identification and schema rules, and repairs it in conversion mode. scanDocumentMetadata
 * compares the catalog's pdfaid part and conformance with the target level. It then passes the
 * catalog to scanXMP, which runs insertSchemas, the header check, property-type validation,
 * optional removal of fixable properties and prefix reporting. processXMP sends other dictionaries
 * through the same scanXMP path. A non-null TrackingConversionHandler selects conversion mode, in
 * which metadata is rewritten; with a null handler the methods only collect error codes and report
 * them to the TrackingValidationHandler, and a handler callback returning false stops the scan.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.internal.xmp.XMPException;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCatalog;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConformanceLevel;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionHandler;
import com.adobe.pdfjt.services.pdfa2.PDFA2ConversionOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2ExternalSchemas;
import com.adobe.pdfjt.services.pdfa2.PDFA2InvalidNamespaceUsage;
import com.adobe.pdfjt.services.pdfa2.PDFA2ValidationOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema;
import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema.PDFA2XMPProperty;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2ErrorSet;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2XMPErrorCollector;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2AbstractDocumentMetadataErrorCode;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2DocumentMetadataErrorCatalogMissingMetadata;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2DocumentMetadataErrorMalformedMetadataXML;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2DocumentMetadataErrorPDFAConformanceScanMismatch;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2DocumentMetadataErrorPDFAInfoNotPresent;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2DocumentMetadataErrorPDFAVersionScanMismatch;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2DocumentMetadataErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XMPErrorInvalidPrefix;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XMPErrorInvalidXMPHeader;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XMPErrorMalformedMetadataXML;
import com.adobe.pdfjt.services.pdfa2.error.codes.PDFA2XMPErrorPDFGeneralFailure;
import com.adobe.pdfjt.services.xmp.DocumentMetadata;
import com.adobe.pdfjt.services.xmp.Metadata;
import com.adobe.pdfjt.services.xmp.MetadataOptions;
import com.adobe.pdfjt.services.xmp.PDFDictionaryMetadata;
import com.adobe.pdfjt.services.xmp.XMPService;
import com.adobe.pdfjt.xml.XMLElement;
import com.adobe.pdfjt.xml.XMLElementsRemover;
import com.adobe.pdfjt.xml.XMLNamespaceUsage;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Has only static members; all working state travels through the parameters, the metadata objects
 * and the error collectors.
 */
public class MetadataProcessor
{

    /**
     * Used with find(), so the anchor binds only to the first alternative: "bytes=" must start a
     * header attribute string, while "encoding=" matches anywhere in it. For example "bytes=1024"
     * and "x encoding=UTF-8" both match, but "x bytes=1024" does not.
     */
    private static final Pattern BYTES_OR_ENCODING_PATTERN = Pattern.compile("^(bytes=)|(encoding=)");

    /**
     * Scans the catalog metadata of doc and reports problems through vHandler. Returns false as
     * soon as a vHandler or handler callback asks to stop, and otherwise returns the result of
     * endDocMetadataScan. A null validator skips the XMP part. vHandler is called without a null
     * check once doc is non-null, so it must be supplied. When handler is non-null, the conversion
     * steps read option.
     */
    static boolean scanDocumentMetadata(PDFDocument doc, XmpNamespaceValidator validator, PDFA2ConformanceLevel targetConformanceLevel, TrackingConversionHandler handler, PDFA2ConversionOptions option, TrackingValidationHandler vHandler, PDFA2ValidationOptions vOption) throws PDFIOException, PDFSecurityException
    {
        // A null document counts as nothing to scan and passes without any handler callback.
        if (doc == null)
            return true;

        // The begin callback runs first; returning false skips every check and the end callback
        // too.
        if (!vHandler.beginDocMetadataScan())
            return false;

        PDFA2ErrorSet<PDFA2AbstractDocumentMetadataErrorCode> errorCodes = new PDFA2ErrorSet<PDFA2AbstractDocumentMetadataErrorCode>();
        InputStream inStream = null;
        try
        {
            // This one DocumentMetadata object is read by the identification checks, handed to
            // scanXMP and written by addConformanceProperties, so each later step sees the changes
            // made by earlier ones.
            DocumentMetadata documentMetadata = XMPService.getDocumentMetadata(doc);
            if (handler != null)
            {
                // In conversion mode the existing options are copied into a builder, and
                // auto-update, filter removal from the XMP and dirty marking on filter removal are
                // switched on. Validation leaves the options untouched.
                MetadataOptions.MetadataOptionsBuilder mOptsBuilder = MetadataOptions.MetadataOptionsBuilder.newInstance(documentMetadata.getOptions());
                mOptsBuilder.setAutoUpdate(true);
                mOptsBuilder.setRemoveFiltersFromXMP(true);
                mOptsBuilder.setFilterRemovalMarksXMPDirty(true);
                documentMetadata.setOptions(mOptsBuilder.build());
            }

            // Without a /Metadata entry only the missing-metadata error is added here; the
            // identification checks are skipped, but the XMP scan further down still runs.
            if (!doc.requireCatalog().dictionaryContains(ASName.k_Metadata))
            {
                // No metadata in the document catalog
                errorCodes.addErrorCode(new PDFA2DocumentMetadataErrorCatalogMissingMetadata(0, 0));
            }
            else
            {
                // A malformed initial XMP is recorded, but the checks go on reading properties
                // from the same metadata object.
                if (!documentMetadata.wasInitialXMPValid())
                {
                    // XML is malformed must correct and scan
                    errorCodes.addErrorCode(new PDFA2DocumentMetadataErrorMalformedMetadataXML(0, 0));
                }

                // If there are PDF/A identification issues
                String pdfaID = documentMetadata.getProperty("http://www.aiim.org/pdfa/ns/id/", "part");

                // A missing part and a missing conformance each add the same info-not-present
                // error, so when both are absent that code is added twice.
                if (pdfaID == null)
                {
                    // PDFA version not in metadata
                    errorCodes.addErrorCode(new PDFA2DocumentMetadataErrorPDFAInfoNotPresent(0, 0));
                }
                else
                {
                    // Accepted levels are those whose version is "2", plus Level_3a, Level_3b and
                    // Level_3u. Any other level throws an unchecked exception here instead of
                    // recording an error.
                    if (targetConformanceLevel.getVersion().equals("2") || targetConformanceLevel == PDFA2ConformanceLevel.Level_3a || targetConformanceLevel == PDFA2ConformanceLevel.Level_3b || targetConformanceLevel == PDFA2ConformanceLevel.Level_3u)
                    {
                        // The comparison is exact and case-sensitive, with no trimming. With a
                        // version of "2", a stored part "2" passes, while "3" or " 2" adds a
                        // version mismatch that carries the stored value.
                        if (!targetConformanceLevel.getVersion().equals(pdfaID))
                        {
                            errorCodes.addErrorCode(new PDFA2DocumentMetadataErrorPDFAVersionScanMismatch(pdfaID, 0, 0));
                        }
                    }
                    else
                    {
                        throw new RuntimeException("a new PDFA2ConformanceLevel needs to be supported");
                    }
                }

                String pdfaConformance = documentMetadata.getProperty("http://www.aiim.org/pdfa/ns/id/", "conformance");
                if (pdfaConformance == null)
                {
                    // PDFA conformance info not in metadata
                    errorCodes.addErrorCode(new PDFA2DocumentMetadataErrorPDFAInfoNotPresent(0, 0));
                }
                else
                {
                    // Uses the same level gate as the part check. Here the stored conformance is
                    // trimmed and compared ignoring case, so a stored " b " matches a level whose
                    // conformance is "B", while "A" adds a conformance mismatch holding the stored
                    // text.
                    if (targetConformanceLevel.getVersion().equals("2") || targetConformanceLevel == PDFA2ConformanceLevel.Level_3a || targetConformanceLevel == PDFA2ConformanceLevel.Level_3b || targetConformanceLevel == PDFA2ConformanceLevel.Level_3u)
                    {
                        // If conformance property does not matches what is being converted to
                        if (!targetConformanceLevel.getConformance().equalsIgnoreCase(pdfaConformance.trim()))
                        {
                            errorCodes.addErrorCode(new PDFA2DocumentMetadataErrorPDFAConformanceScanMismatch(pdfaConformance, 0, 0));
                        }
                    }
                    else
                    {
                        throw new RuntimeException("a new PDFA2ConformanceLevel needs to be supported");
                    }
                }

            }
            // The catalog serves as the metadata dictionary for the shared XMP scan. XMP problems
            // go into their own collector, but an XMPException inside scanXMP lands in errorCodes
            // as missing PDF/A info, because errorCodes is passed along.
            PDFCatalog cat = doc.requireCatalog();
            PDFA2XMPErrorCollector xmpErrorCodes = new PDFA2XMPErrorCollector();

            scanXMP(doc, cat, validator, documentMetadata, handler, option, vHandler, xmpErrorCodes, errorCodes);

            // Identification is written after the part and conformance checks above, so those
            // checks saw the values as they were read from the document.
            if (handler != null)
            {
                // Identification is written on a full conversion. On a partial one it is written
                // only when something was modified and the option allows metadata updates on
                // partial conversion. For example, a partial conversion with no modification keeps
                // the existing part and conformance, together with any mismatch errors found
                // above.
                if (!handler.isPartialConversion() || (handler.getModified() && option.getUpdatePDFAMetadataOnPartialConversion()))
                {
                    // Once the target part, amd and conformance are written, the earlier
                    // identification errors no longer describe the document, so the set is emptied
                    // before the handler is told.
                    addConformanceProperties(targetConformanceLevel, documentMetadata);
                    errorCodes.removeAllErrorCodes();
                    if (!handler.pdfaInfoSetInMetadata(targetConformanceLevel))
                    {
                        return false;
                    }
                }
            }

            // XMP errors are reported on their own and before the document-metadata errors; a
            // false answer stops the scan.
            if (xmpErrorCodes.hasErrors() && !vHandler.docXMPError(xmpErrorCodes))
            {
                return false;
            }
        }
        catch (PDFInvalidParameterException pie)
        {
            // XML is malformed
            errorCodes.addErrorCode(new PDFA2DocumentMetadataErrorMalformedMetadataXML(0, 0));
        }
        catch (PDFInvalidXMLException pie)
        {
            // XML is malformed
            errorCodes.addErrorCode(new PDFA2DocumentMetadataErrorMalformedMetadataXML(0, 0));
        }
        catch (PDFUnableToCompleteOperationException upe)
        {
            // There is no metadata
            errorCodes.addErrorCode(new PDFA2DocumentMetadataErrorPDFAInfoNotPresent(0, 0));
        }
        catch (PDFInvalidDocumentException upe)
        {
            // As in the catches above, these failures become error codes instead of propagating.
            // PDFIOException, PDFSecurityException and unchecked exceptions, such as the
            // unsupported-level one above, still escape.
            errorCodes.addErrorCode(new PDFA2DocumentMetadataErrorPDFGeneralFailure(0, 0));
        }
        finally
        {
            try
            {
                if (inStream != null)
                    inStream.close();
            }
            catch (IOException e)
            {
                throw new PDFIOException(e);
            }
        }

        // Document-metadata errors, including any added by the catch blocks, reach vHandler in a
        // single call after the XMP errors.
        if (errorCodes.hasErrors())
        {
            if (!vHandler.docMetadataError(errorCodes))
                return false;
        }

        // Reached only when no callback asked to stop; the end callback then decides the final
        // result.
        return vHandler.endDocMetadataScan();
    }

    /**
     * Shared XMP check for one dictionary that holds metadata, used for the catalog and, through
     * processXMP, for other dictionaries. Returns false only when invalidTypeUsage asks to stop.
     * Every other problem becomes an error in xmpErrorCodes, or in errorCodes for an XMPException
     * when that set is given. In conversion mode the metadata may be rewritten in two steps:
     * insertSchemas adds schemas, and the element removal drops fixable invalid properties.
     */
    private static boolean scanXMP(PDFDocument doc, PDFCosDictionary elemDict, XmpNamespaceValidator validator, PDFDictionaryMetadata documentMetadata, TrackingConversionHandler handler, PDFA2ConversionOptions option, TrackingValidationHandler vHandler, PDFA2XMPErrorCollector xmpErrorCodes, PDFA2ErrorSet<PDFA2AbstractDocumentMetadataErrorCode> errorCodes) throws PDFIOException, PDFSecurityException
    {
        InputStream inStream = null;
        try
        {
            // Without a namespace validator no schemas are known, so the dictionary is accepted
            // unchanged and no error is recorded.
            if (validator == null)
            {
                // Nothing to process. We consider this as a valid state.
                return true;
            }

            // insertSchemas removes from this set the usages it can resolve, so the element
            // remover and reportInvalidPrefixes below see only the usages that remain.
            Set<PDFA2InvalidNamespaceUsage> disallowedNamespaceUsage = validator.getInvalidNamespaceUsages();
            if (!disallowedNamespaceUsage.isEmpty() &&
                handler == null)
            {
                // Only validation mode reports usages here, as copies; conversion mode first tries
                // to resolve them by inserting schemas.
                vHandler.invalidNamespaceUsage(copyNamespaceUsages(disallowedNamespaceUsage));
            }

            // The merged map is the one insertSchemas adds to, and the validator below receives it
            // as its first argument, so the validator knows the schemas inserted just before.
            Map<String, PDFA2XMPSchema> disallowedNamespaceSchemas = validator.getSchemas();
            Map<String, PDFA2XMPSchema> allDisallowedNamespaceSchemas = validator.getMergedSchemas();

            if (handler != null)
            {
                // In conversion mode
                PDFA2ExternalSchemas extSchemas = option.getExternalSchemas();
                // Missing external schemas are passed as null, which insertSchemas treats as
                // nothing extra to try.
                insertSchemas(elemDict, handler, disallowedNamespaceUsage, disallowedNamespaceSchemas, extSchemas == null ? null : extSchemas.getSchemas(), allDisallowedNamespaceSchemas);
            }

            // The header check reads the metadata from the dictionary after any schema insertion.
            // A "bytes=" or "encoding=" attribute adds an invalid-header error but does not stop
            // validation.
            if (!hasValidXMPHeader(elemDict))
            {
                xmpErrorCodes.addErrorCode(new PDFA2XMPErrorInvalidXMPHeader(0, 0));
            }

            PDFA2XMPErrorCollector xmpValidationResult = new PDFA2XMPErrorCollector();
            // The validator is given a collector of its own; the collector returned by validate is
            // merged into xmpErrorCodes.
            XMPMetadataValidator xmpValidator = new XMPMetadataValidator(allDisallowedNamespaceSchemas, disallowedNamespaceSchemas, xmpValidationResult);

            if (handler != null)
            {
                // Use input stream of metadata which may have been changed
                inStream = XmpNamespaceValidator.dictionaryMetadataStream(elemDict);
            }
            else
            {
                // Validation mode reads the stream through metadataStreamFromDictionary. Either
                // stream may be null, and then neither type validation nor removal takes place.
                inStream = XmpNamespaceValidator.metadataStreamFromDictionary(elemDict);
            }
            if (inStream != null)
            {
                PDFA2XMPErrorCollector ec = xmpValidator.validate(doc, inStream, null, elemDict.getCosDictionary());
                xmpErrorCodes.mergeErrorCodes(ec);

                // When the validator recorded property options (invalid property types, keyed by
                // XML element), they are either repaired or reported below.
                if (!xmpValidator.hasNoOptions())
                {
                    boolean fixed = false;
                    // Repair is tried only in conversion mode, only when the option asks for
                    // invalid properties to be removed, and only when the validator found nothing
                    // but fixable issues. In every other case the issues go to invalidTypeUsage.
                    if (handler != null &&
                        option.getRemoveInvalidXMPProperties() &&
                        xmpValidator.isOnlyFixableIssuesFound())
                    {
                        // The elements to drop are the keys of the property-options map, copied
                        // into a set.
                        HashSet<XMLElement> invalidPropertyTypes = new HashSet<XMLElement>(xmpValidator.getPropertyOptions().keySet());

                        InputStream digestStream = null;
                        InputStream remainStream = null;
                        try
                        {
                            // A second stream of the current metadata is opened for filtering;
                            // inStream stays open until the outer finally closes it.
                            digestStream = XmpNamespaceValidator.dictionaryMetadataStream(elemDict);
                            // The filtered XML goes into a growable buffer from the document's
                            // stream manager, with an initial size of 1024.
                            OutputByteStream xmpCacheStream = doc.getStreamManager().getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, 1024);

                            InputSource is = new InputSource(digestStream);

                            final XMLReader reader = XMLUtils.getXMLReader();
                            // The remover gets the elements to drop and the disallowed namespace
                            // usages, plus xmpErrorCodes, so it can add error codes of its own.
                            final XMLElementsRemover filter = new XmpElementRemover(reader, invalidPropertyTypes, disallowedNamespaceUsage, xmpErrorCodes);
                            // With both SAX namespace features on, the filter receives namespace
                            // URIs and also the xmlns declarations, which are reported as
                            // attributes.
                            filter.setFeature("http://xml.org/sax/features/namespaces", true);
                            filter.setFeature("http://xml.org/sax/features/namespace-prefixes", true);

                            // When removeXMLElements returns true, the buffered XML is imported
                            // back into the dictionary metadata and counts as the fix, so
                            // invalidTypeUsage is not called. When it returns false, the issues
                            // are reported as unfixed.
                            boolean filtered = XMLUtils.removeXMLElements(is, new StreamResult(xmpCacheStream.toOutputStream()), true, filter);

                            if (filtered)
                            {
                                fixed = true;
                                remainStream = xmpCacheStream.closeAndConvert().toInputStream();

                                // update the metadata with the filtered XMP
                                documentMetadata.importXMP(remainStream);
                            }
                        }
                        catch (IOException e)
                        {
                            // I/O failures propagate as PDFIOException. SAX and transformer
                            // failures become PDFInvalidXMLException, which the outer catch
                            // records as malformed metadata XML.
                            throw new PDFIOException(e);
                        }
                        catch (SAXException e)
                        {
                            throw new PDFInvalidXMLException(e);
                        }
                        catch (TransformerException e)
                        {
                            throw new PDFInvalidXMLException(e);
                        }
                        finally
                        {
                            try
                            {
                                if (digestStream != null)
                                    digestStream.close();
                            }
                            catch (IOException e)
                            {
                                throw new PDFIOException(e);
                            }
                            try
                            {
                                if (remainStream != null)
                                    remainStream.close();
                            }
                            catch (IOException e)
                            {
                                throw new PDFIOException(e);
                            }
                        }
                    }

                    // A false answer from invalidTypeUsage is the only way this method returns
                    // false.
                    if (!fixed && !vHandler.invalidTypeUsage(xmpValidator.getPropertyOptions()))
                    {
                        return false;
                    }
                }
            }

            // Runs in both modes, on the usages still left in the set after insertSchemas.
            reportInvalidPrefixes(disallowedNamespaceUsage, xmpErrorCodes);

        }
        catch (PDFInvalidParameterException pie)
        {
            // XML is malformed
            xmpErrorCodes.addErrorCode(new PDFA2XMPErrorMalformedMetadataXML(0, 0));
        }
        catch (PDFInvalidXMLException pie)
        {
            // XML is malformed
            xmpErrorCodes.addErrorCode(new PDFA2XMPErrorMalformedMetadataXML(0, 0));
        }
        catch (PDFUnableToCompleteOperationException upe)
        {
            xmpErrorCodes.addErrorCode(new PDFA2XMPErrorPDFGeneralFailure(0, 0));
        }
        catch (PDFInvalidDocumentException upe)
        {
            xmpErrorCodes.addErrorCode(new PDFA2XMPErrorPDFGeneralFailure(0, 0));
        }
        catch (XMPException e)
        {
            // The document scan passes its errorCodes, so an XMPException there is recorded as
            // missing PDF/A info; processXMP passes null and gets a general XMP failure instead.
            if (errorCodes != null)
                errorCodes.addErrorCode(new PDFA2DocumentMetadataErrorPDFAInfoNotPresent(0, 0));
            else
                xmpErrorCodes.addErrorCode(new PDFA2XMPErrorPDFGeneralFailure(0, 0));
        }
        finally
        {
            try
            {
                if (inStream != null)
                    inStream.close();
            }
            catch (IOException e)
            {
                throw new PDFIOException(e);
            }
        }

        // Every outcome that is not a stop request returns true, including caught exceptions;
        // callers inspect the collectors for problems.
        return true;
    }

    /**
     * Checks the XMP metadata of one dictionary with a namespace validator built from the
     * processor's xmpSchemas, and collects results into the caller's xmpErrorCodes. Returns false
     * only when scanXMP returns false. Every caught failure returns true after recording at most
     * one error. In conversion mode, XML that cannot be parsed is dropped from the dictionary
     * instead of being reported.
     */
    public static boolean processXMP(DocumentProcessor docProc, PDFDocument doc, PDFCosDictionary elemDict, PDFA2ConformanceLevel targetConformanceLevel, TrackingConversionHandler handler, PDFA2ConversionOptions option, TrackingValidationHandler vHandler, PDFA2ValidationOptions vOption, PDFA2XMPErrorCollector xmpErrorCodes) throws PDFIOException, PDFSecurityException
    {
        try
        {
            XmpNamespaceValidator validator = null;
            if (handler != null)
            {
                // The third argument is true exactly when a conversion handler is present; that is
                // the only difference between the two branches.
                validator = new XmpNamespaceValidator(elemDict, docProc.xmpSchemas, true);

            }
            else
            {
                validator = new XmpNamespaceValidator(elemDict, docProc.xmpSchemas, false);
            }
            // Dictionary metadata is read with no extra options; a failure here reaches the catch
            // blocks below just as one from scanXMP would.
            PDFDictionaryMetadata documentMetadata = XMPService.getPDFDictionaryMetadata(elemDict, null);
            // scanXMP receives null for the document error set, so an XMPException becomes a
            // general XMP failure in xmpErrorCodes.
            if (scanXMP(doc, elemDict, validator, documentMetadata, handler, option, vHandler, xmpErrorCodes, null))
            {
                return true;
            }
            return false;
        }
        catch (PDFInvalidParameterException pie)
        {
            // XML is malformed
            xmpErrorCodes.addErrorCode(new PDFA2XMPErrorMalformedMetadataXML(0, 0));
            return true;
        }
        catch (PDFInvalidXMLException pie)
        {
            // In conversion mode, unparsable XML is removed by clearing the dictionary's metadata.
            // No error code is added when that succeeds, and the method falls through to return
            // true.
            if (handler != null)
            {
                //delete the xml
                try
                {
                    elemDict.setMetadata(null);
                }
                catch (PDFInvalidDocumentException e)
                {
                    xmpErrorCodes.addErrorCode(new PDFA2XMPErrorPDFGeneralFailure(0, 0));
                    return true;
                }
            }
            else
            {
                // XML is malformed
                xmpErrorCodes.addErrorCode(new PDFA2XMPErrorMalformedMetadataXML(0, 0));
                return true;
            }

        }
        catch (PDFUnableToCompleteOperationException | PDFInvalidDocumentException | PDFConfigurationException upe)
        {
            // Apart from the conversion-mode XML case above, every caught failure ends in true
            // with one error code added, and this multi-catch also covers
            // PDFConfigurationException.
            xmpErrorCodes.addErrorCode(new PDFA2XMPErrorPDFGeneralFailure(0, 0));
            return true;
        }
        return true;
    }

    /**
     * Adds one invalid-prefix error for each usage whose prefixError is set; usages whose errors
     * insertSchemas cleared are no longer in the set. An empty set adds nothing.
     */
    static void reportInvalidPrefixes(Set<PDFA2InvalidNamespaceUsage> disallowedNamespaceUsage, PDFA2XMPErrorCollector xmpErrorCodes)
    {
        if (!disallowedNamespaceUsage.isEmpty())
        {
            for (PDFA2InvalidNamespaceUsage usage : disallowedNamespaceUsage)
            {
                if (usage.prefixError())
                {
                    // There are invalid prefixes
                    xmpErrorCodes.addErrorCode(new PDFA2XMPErrorInvalidPrefix(0, 0));
                }
            }
        }
    }

    /**
     * Writes the pdfaid part, amd and conformance for the target level through addProperty. Any
     * level other than the six listed keeps the defaults and is written as part 2, amendment 2010,
     * conformance B. For example, Level_3u gives part 3, amd 2012, conformance U.
     */
    private static void addConformanceProperties(PDFA2ConformanceLevel targetConformanceLevel, Metadata documentMetadata) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidXMLException
    {
        String part = "2";
        String amd = "2010";
        String conf = "B";

        if (targetConformanceLevel == PDFA2ConformanceLevel.Level_2a)
        {
            part = "2";
            amd = "2010";
            conf = "A";
        }
        else if (targetConformanceLevel == PDFA2ConformanceLevel.Level_2b)
        {
            part = "2";
            amd = "2010";
            conf = "B";
        }
        else if (targetConformanceLevel == PDFA2ConformanceLevel.Level_2u)
        {
            part = "2";
            amd = "2010";
            conf = "U";
        }
        else if (targetConformanceLevel == PDFA2ConformanceLevel.Level_3a)
        {
            part = "3";
            amd = "2012";
            conf = "A";
        }
        else if (targetConformanceLevel == PDFA2ConformanceLevel.Level_3b)
        {
            part = "3";
            amd = "2012";
            conf = "B";
        }
        else if (targetConformanceLevel == PDFA2ConformanceLevel.Level_3u)
        {
            part = "3";
            amd = "2012";
            conf = "U";
        }

        documentMetadata.addProperty("http://www.aiim.org/pdfa/ns/id/", "part", part);
        documentMetadata.addProperty("http://www.aiim.org/pdfa/ns/id/", "amd", amd);
        documentMetadata.addProperty("http://www.aiim.org/pdfa/ns/id/", "conformance", conf);
    }

    /**
     * Returns the pdfaid part as stored, or null when XMPService reports it cannot complete; all
     * other failures propagate. For an absent property, getProperty's own result is returned
     * unchanged.
     */
    public static String getVersion(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFInvalidParameterException
    {
        try
        {
            DocumentMetadata documentMetadata = XMPService.getDocumentMetadata(doc);
            return documentMetadata.getProperty("http://www.aiim.org/pdfa/ns/id/", "part");
        }
        catch (PDFUnableToCompleteOperationException e)
        {
            return null;
        }
    }

    /**
     * Returns the pdfaid conformance as stored, untrimmed, or null when XMPService reports it
     * cannot complete; all other failures propagate.
     */
    public static String getConformanceLevel(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFInvalidParameterException
    {
        try
        {
            DocumentMetadata documentMetadata = XMPService.getDocumentMetadata(doc);
            return documentMetadata.getProperty("http://www.aiim.org/pdfa/ns/id/", "conformance");
        }
        catch (PDFUnableToCompleteOperationException e)
        {
            return null;
        }
    }

    /**
     * Returns the pdfaid amd value as stored, or null when XMPService reports it cannot complete;
     * all other failures propagate.
     */
    public static String getAmendmentID(PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFInvalidParameterException
    {
        try
        {
            DocumentMetadata documentMetadata = XMPService.getDocumentMetadata(doc);
            return documentMetadata.getProperty("http://www.aiim.org/pdfa/ns/id/", "amd");
        }
        catch (PDFUnableToCompleteOperationException e)
        {
            return null;
        }
    }

    /**
     * Reads the header attributes of dict's metadata through XMPService and passes them only if
     * none of them matches the bytes/encoding pattern.
     */
    private static boolean hasValidXMPHeader(PDFCosDictionary dict) throws PDFInvalidXMLException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
        PDFDictionaryMetadata documentMetadata = XMPService.getPDFDictionaryMetadata(dict, null);
        String[] headers = documentMetadata.getHeaderAttributesAsArray();
        return hasNoEncodingHeader(headers);
    }

    /**
     * Stops at the first matching attribute; an empty array has no offending attribute and passes.
     */
    private static boolean hasNoEncodingHeader(String[] headers)
    {
        for (String header : headers)
        {
            Matcher match = BYTES_OR_ENCODING_PATTERN.matcher(header);
            if (match.find())
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Known pdf schema, holding only the Trapped property added by the static block below.
     */
    private static final PDFA2XMPSchema pdfSchema = new PDFA2XMPSchema("http://ns.adobe.com/pdf/1.3/", "pdf", "This schema specifies properties used with Adobe PDF documents.");

    static
    {
        PDFA2XMPProperty trapped = new PDFA2XMPProperty("Trapped", "Text", PDFA2XMPProperty.Category.INTERNAL, "A name object indicating whether the document has been modified to include trapping information");
        pdfSchema.addProperty(trapped);
    }

    /**
     * Known xmpMM schema, holding only InstanceID; insertSchemas offers it when a usage of that
     * namespace can be resolved by it.
     */
    private static final PDFA2XMPSchema xmpMMSchema = new PDFA2XMPSchema("http://ns.adobe.com/xap/1.0/mm/", "xmpMM", "The XMP Media Management Schema is primarily for use by digital asset management (DAM) systems.");
    static
    {
        PDFA2XMPProperty xmpMMInstanceIDProperty = new PDFA2XMPProperty("InstanceID", "URI", PDFA2XMPProperty.Category.INTERNAL, "UUID based identifier for specific incarnation of a document");
        xmpMMSchema.addProperty(xmpMMInstanceIDProperty);
    }

    /**
     * Usage of xmpMM:InstanceID. insertSchemas adds a usage wrapping it for the catalog, so the
     * InstanceID entry is matched against xmpMMSchema.
     */
    private static final XMLNamespaceUsage xmpMMNamespaceUsage = new XMLNamespaceUsage("http://ns.adobe.com/xap/1.0/mm/");
    static
    {
        xmpMMNamespaceUsage.addPrefix("xmpMM");
        xmpMMNamespaceUsage.addElement("InstanceID");
    }

    /**
     * Template for the per-document pdfx schema that insertSchemas builds and extends with custom
     * property names.
     */
    private static final PDFA2XMPSchema pdfxSchema = new PDFA2XMPSchema("http://ns.adobe.com/pdfx/1.3/", "pdfx", "PDF Extension schema");
    static
    {
        // Replaces the description given to the constructor.
        pdfxSchema.setDescription("PDF/X ID Schema");
        PDFA2XMPProperty pdfxVersion = new PDFA2XMPProperty("GTS_PDFXVersion", "Text", PDFA2XMPProperty.Category.INTERNAL, "ID of PDF/X standard");
        pdfxSchema.addProperty(pdfxVersion);
        PDFA2XMPProperty pdfxConformanceVersion = new PDFA2XMPProperty("GTS_PDFXConformance", "Text", PDFA2XMPProperty.Category.INTERNAL, "Conformance level of PDF/X standard");
        pdfxSchema.addProperty(pdfxConformanceVersion);
    }

    /**
     * insertSchemas tries these schemas in this order for each usage, before the pdfx-based schema
     * and any external schemas.
     */
    private static final List<PDFA2XMPSchema> knownSchemas = new ArrayList<PDFA2XMPSchema>();
    static
    {
        knownSchemas.add(pdfSchema);
        knownSchemas.add(xmpMMSchema);
        knownSchemas.add(pdfxSchema);
    }

    /**
     * Identifies schemas for the disallowed namespace usages of a dictionary's metadata and, if the handler accepts
     * them, rewrites the metadata with those schemas inserted.
     *
     * @param elemDict dictionary whose metadata is updated. PDFCatalog is a special case which includes
     * the handling of the xmpMM:InstanceID metadata and uses the document metadata.
     * @param handler conversion handler asked to accept the schemas for insertion.
     * @param disallowedNamespaceUsage set of disallowed namespace usages; usages whose errors are cleared are removed.
     * @param disallowedNamespaceSchemas disallowed namespace schemas, merged with the schemas to insert.
     * @param externalSchemas external schemas to try, may be null.
     * @param allDisallowedNamespaceSchemas schemas by URI, updated with the schemas to insert.
     * @return false if the handler rejects the schemas for insertion, otherwise true.
     * @throws PDFInvalidXMLException
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws PDFUnableToCompleteOperationException
     * @throws PDFInvalidParameterException
     */
    static boolean insertSchemas(PDFCosDictionary elemDict, PDFA2ConversionHandler handler, Set<PDFA2InvalidNamespaceUsage> disallowedNamespaceUsage, Map<String, PDFA2XMPSchema> disallowedNamespaceSchemas, Map<String, PDFA2XMPSchema> externalSchemas, Map<String, PDFA2XMPSchema> allDisallowedNamespaceSchemas) throws PDFInvalidXMLException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
        // True when the validator already reported schemas; XmpSchemaFinder receives this flag for
        // the rewrite.
        boolean schemasToReplace = disallowedNamespaceSchemas.isEmpty() ? false : true;

        //the possible schemas to insert
        List<PDFA2XMPSchema> insertableSchemas = new ArrayList<PDFA2XMPSchema>();

        // Only a dictionary attached to a document can be handled. A detached one throws, and
        // scanXMP records that as a general XMP failure.
        PDFDocument doc = elemDict.getPDFDocument();
        if (doc == null)
        {
            throw new PDFInvalidDocumentException("No PDF document to process.");
        }
        PDFMetadata oldMetadata = elemDict.getMetadata();
        // The old metadata length, 0 when there is none, only sets the initial size of the
        // temporary buffers below.
        long oldMetadataLength = oldMetadata == null ? 0l : oldMetadata.getLength();

        StreamManager streamManager = doc.getStreamManager();

        // pdfx-based schema, extended with one Text property for each custom document property
        // name.
        PDFA2XMPSchema pdfxrelatedschema = new PDFA2XMPSchema(MetadataProcessor.pdfxSchema);
        pdfxrelatedschema = addCustomProperties(doc, pdfxrelatedschema);

        // For the catalog this schema is always offered, and an xmpMM usage is added to the
        // caller's set, so the catalog never takes the early nothing-to-insert return.
        if (elemDict instanceof PDFCatalog)
        {
            insertableSchemas.add(pdfxrelatedschema);
            disallowedNamespaceUsage.add(new PDFA2InvalidNamespaceUsage(xmpMMNamespaceUsage));
        }

        // For each usage, the known schemas and then the external schemas are tried, and every
        // schema whose removeSchema call returns true becomes insertable, so a schema matched by
        // two usages appears twice. The pdfx-based schema's removeSchema result is ignored: it
        // clears matching errors, but only the catalog branch above adds it to the list.
        for (final Iterator<PDFA2InvalidNamespaceUsage> iter = disallowedNamespaceUsage.iterator(); iter.hasNext();)
        {
            PDFA2InvalidNamespaceUsage usage = iter.next();
            for (PDFA2XMPSchema schema : knownSchemas)
            {
                // First try to identity and use known schemas
                if (usage.removeSchema(schema))
                {
                    insertableSchemas.add(schema);
                }
            }

            //custom namespace
            usage.removeSchema(pdfxrelatedschema);

            // Then try the external schemas
            if (externalSchemas != null)
            {
                for (PDFA2XMPSchema schema : externalSchemas.values())
                {
                    if (usage.removeSchema(schema))
                    {
                        insertableSchemas.add(schema);
                    }
                }
            }

            // Remove any name spaces if we are able to identify a schema which holds said properties
            if (usage.areErrorsCleared())
            {
                // Usages with no errors left are removed from the caller's set through the
                // iterator, since removing them from the set itself during the loop would throw
                // ConcurrentModificationException.
                iter.remove();
            }
        }

        // Nothing to insert
        if (insertableSchemas.isEmpty())
            return true;

        // The merged map is updated before the handler is asked, so it keeps these additions even
        // if the handler declines. For example, when no entry exists for xmpMM's URI, a new schema
        // built from it is stored; a second xmpMM in the list then merges into that entry.
        for (PDFA2XMPSchema insertSchema : insertableSchemas)
        {
            PDFA2XMPSchema mergedSchema = allDisallowedNamespaceSchemas.get(insertSchema.getURI());
            if (mergedSchema == null)
            {
                allDisallowedNamespaceSchemas.put(insertSchema.getURI(), new PDFA2XMPSchema(insertSchema));
            }
            else
            {
                mergedSchema.mergeSchema(insertSchema);
                allDisallowedNamespaceSchemas.put(insertSchema.getURI(), mergedSchema);
            }
        }

        // The handler sees copies of the remaining usages and the insertable list; a false answer
        // means the metadata is not rewritten.
        boolean noChoice = handler.schemasForInsertion(copyNamespaceUsages(disallowedNamespaceUsage), insertableSchemas);
        if (!noChoice)
            return false;

        // Adds the insertable schemas to disallowedNamespaceSchemas by URI, and the result is the
        // set of all schemas the rewrite must carry.
        Set<PDFA2XMPSchema> mergedSchemas = mergeSchemas(disallowedNamespaceSchemas, insertableSchemas);

        OutputByteStream clearTempStream = null;
        OutputStream outStream = null;
        InputByteStream inStream = null;
        InputStream inputStream = null;

        OutputByteStream newMetadataStream = null;
        OutputStream newOutputMetadata = null;
        InputByteStream newInputMetadata = null;
        InputStream newInputStream = null;
        try
        {
            // The rewrite is a round trip: export the XMP to a temporary buffer, filter it through
            // XmpSchemaFinder into a second buffer, then import the result into the same metadata
            // object.
            clearTempStream = streamManager.getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, oldMetadataLength);
            outStream = clearTempStream.toOutputStream();
            DocumentMetadata documentMetadata = null;
            PDFDictionaryMetadata dictionaryMetadata = null;
            // For the catalog, the document-level metadata object does both the export and the
            // import, so the catalog's xmpMM:InstanceID goes through the document metadata.
            if (elemDict instanceof PDFCatalog)
            {
                // Special catalog code path for handling doc level InstanceID uuid.
                documentMetadata = XMPService.getDocumentMetadata(doc);
                dictionaryMetadata = documentMetadata;
            }
            else
            {
                dictionaryMetadata = XMPService.getPDFDictionaryMetadata(elemDict, null);
            }
            dictionaryMetadata.exportXMP(outStream);

            // Each buffer variable is set to null right after conversion, so the finally block
            // does not close a stream that has already been converted.
            inStream = clearTempStream.closeAndConvert();
            clearTempStream = null;
            outStream.close();
            outStream = null;

            inputStream = inStream.toInputStream();

            InputSource is = new InputSource(inputStream);

            newMetadataStream = streamManager.getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, oldMetadataLength);
            newOutputMetadata = newMetadataStream.toOutputStream();

            StreamResult result = new StreamResult(newOutputMetadata);

            XmpSchemaFinder digester = new XmpSchemaFinder(mergedSchemas, schemasToReplace);
            try
            {
                XMLUtils.applyXMLFilter(is, digester, result, false);

            }
            catch (SAXException e)
            {
                // Reader and transformer failures are wrapped as
                // PDFUnableToCompleteOperationException, which scanXMP turns into a general XMP
                // failure.
                throw new PDFUnableToCompleteOperationException("Error with XML reader or feature set.", e);
            }
            catch (TransformerException e)
            {
                throw new PDFUnableToCompleteOperationException("Error XML content.", e);
            }

            newInputMetadata = newMetadataStream.closeAndConvert();
            newMetadataStream = null;
            newInputStream = newInputMetadata.toInputStream();

            // This import is the step that changes the dictionary's metadata; in scanXMP, the
            // header check and the validation stream read it afterwards.
            dictionaryMetadata.importXMP(newInputStream);
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
        finally
        {
            // Some cleanup
            try
            {
                // Only streams still held are closed; an IOException while closing becomes
                // PDFIOException.
                if (clearTempStream != null)
                    clearTempStream.close();
                if (outStream != null)
                    outStream.close();
                if (inStream != null)
                    inStream.close();
                if (inputStream != null)
                    inputStream.close();
                if (newMetadataStream != null)
                    newMetadataStream.close();
                if (newOutputMetadata != null)
                    newOutputMetadata.close();
                if (newInputMetadata != null)
                    newInputMetadata.close();
                if (newInputStream != null)
                    newInputStream.close();
            }
            catch (IOException e)
            {
                throw new PDFIOException("Error during stream closure.", e);
            }
        }
        return true;
    }

    /**
     * Merges every given list into mergeStorage by URI, changing the map in place, and returns a
     * new set of all its values. Called with no lists, it just returns the current values.
     */
    @SafeVarargs
    private static Set<PDFA2XMPSchema> mergeSchemas(Map<String, PDFA2XMPSchema> mergeStorage, List<PDFA2XMPSchema>... schemasToMerges)
    {
        for (List<PDFA2XMPSchema> schemasToMerge : schemasToMerges)
        {
            for (PDFA2XMPSchema mergeMe : schemasToMerge)
            {
                // An existing entry absorbs the incoming schema; otherwise the incoming object
                // itself is stored under its URI.
                PDFA2XMPSchema storedSchema = mergeStorage.get(mergeMe.getURI());
                if (storedSchema != null)
                    storedSchema.mergeSchema(mergeMe);
                else
                    mergeStorage.put(mergeMe.getURI(), mergeMe);
            }
        }
        Set<PDFA2XMPSchema> mergedSchemas = new HashSet<PDFA2XMPSchema>();
        mergedSchemas.addAll(mergeStorage.values());
        return mergedSchemas;
    }

    /**
     * Adds each custom property name from the document metadata to the given schema as an internal
     * Text property and returns that same object; an empty name list leaves it unchanged.
     */
    private static PDFA2XMPSchema addCustomProperties(PDFDocument doc, PDFA2XMPSchema unknownNamespace) throws PDFInvalidXMLException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
        DocumentMetadata documentMetadata = XMPService.getDocumentMetadata(doc);
        List<String> properties = documentMetadata.getCustomPropertyNames();
        Iterator<String> it = properties.iterator();

        if (!it.hasNext())
        { // no element
            return unknownNamespace;
        }
        while (it.hasNext())
        {
            String cProp = it.next();
            PDFA2XMPProperty trapped = new PDFA2XMPProperty(cProp, "Text", PDFA2XMPProperty.Category.INTERNAL, "Custom Property for Entry from the Document Info Dictionary");
            unknownNamespace.addProperty(trapped);
        }

        return unknownNamespace;
    }

    /**
     * Builds a new set of new PDFA2InvalidNamespaceUsage objects, one made from each usage, so
     * handlers get objects distinct from those insertSchemas keeps changing.
     */
    private static Set<PDFA2InvalidNamespaceUsage> copyNamespaceUsages(Set<PDFA2InvalidNamespaceUsage> original)
    {
        Set<PDFA2InvalidNamespaceUsage> deepCopy = new HashSet<PDFA2InvalidNamespaceUsage>(original.size());
        for (PDFA2InvalidNamespaceUsage usage : original)
        {
            deepCopy.add(new PDFA2InvalidNamespaceUsage(usage));
        }
        return deepCopy;
    }

}
