/*
 * Checks and repairs the PDF/A metadata of a PDF in one of two modes, chosen by whether a
 * change-tracking state is passed: with a null state it only records problems, otherwise it
 * rewrites the XMP. scanDocumentMetadata drives the document-level pass. It inspects the catalog
 * metadata and the document info entries, lets XMPProcessor find namespace problems and schemas,
 * calls syncXMPSchemas to insert missing schema descriptions, checks schema usage and the packet
 * header, and finally writes the identification properties. Errors collect in a
 * PDFAErrorSetMetadata and go to the scan handler, whose boolean answers decide whether the pass
 * continues, while the static schema tables built at class load serve as insertion templates for
 * every call.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.internal.io.stream.StreamManager;
import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.services.pdfa.PDFAConformanceLevel;
import com.adobe.pdfjt.services.pdfa.PDFAConversionHandler;
import com.adobe.pdfjt.services.pdfa.PDFAConversionOptions;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSet;
import com.adobe.pdfjt.services.pdfa.PDFAErrorSetMetadata;
import com.adobe.pdfjt.services.pdfa.PDFAExternalSchemas;
import com.adobe.pdfjt.services.pdfa.PDFAInvalidNamespaceUsage;
import com.adobe.pdfjt.services.pdfa.PDFAValidationOptions;
import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema;
import com.adobe.pdfjt.services.pdfa.error.PDFAMetadataErrorCode;
import com.adobe.pdfjt.services.xmp.DocumentMetadata;
import com.adobe.pdfjt.services.xmp.Metadata;
import com.adobe.pdfjt.services.xmp.MetadataOptions;
import com.adobe.pdfjt.services.xmp.XMPService;
import com.adobe.pdfjt.xml.XMLElement;
import com.adobe.pdfjt.xml.XMLElementsRemover;
import com.adobe.pdfjt.xml.XMLNamespaceUsage;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
 * Every member is static, so the class keeps no per-call state of its own; the schema tables from
 * the static block are the only data shared between calls.
 */
public class MetadataProcessor
{
    /**
     * Tested against each packet header attribute; any match makes the whole header invalid.
     */
    private static final Pattern invalidHeaderPattern;

    /**
     * Each pattern must match at least one header attribute, so a valid header needs both a begin=
     * and an id= attribute.
     */
    private static final List<Pattern> headerPatterns;

    /**
     * Schema description for the pdf namespace with its Trapped property, requested for insertion
     * when it resolves a recorded namespace usage problem.
     */
    private static final PDFAXMPSchema pdfSchema;

    /**
     * Schema description for the xmpMM namespace carrying the InstanceID property, tried against
     * usages the same way as the pdf schema.
     */
    private static final PDFAXMPSchema xmpMMSchema;

    /**
     * Usage record for xmpMM InstanceID that syncXMPSchemas adds to the invalid set on each
     * conversion, so the xmpMM schema is checked against it like a problem found in the file.
     */
    private static final XMLNamespaceUsage xmpMMNamespaceUsage;

    /**
     * Holds the two GTS properties; syncXMPSchemas builds a new schema from it and adds one
     * property per custom document info name.
     */
    private static final PDFAXMPSchema pdfxSchema;

    /**
     * Kept in the order pdf, xmpMM, pdfx; syncXMPSchemas tries each of them against every
     * remaining invalid usage in that order.
     */
    private static final List<PDFAXMPSchema> standardSchemas;

    /**
     * Builds the tables once. Each schema gets its namespace URI, prefix and description, and each
     * property is a Text or URI value in the internal category.
     */
    static
    {
        invalidHeaderPattern = Pattern.compile("^(bytes=)|(encoding=)");
        final List<Pattern> patterns = new ArrayList<>();
        patterns.add(Pattern.compile("^begin="));
        patterns.add(Pattern.compile("^id="));
        headerPatterns = patterns;
        (pdfSchema = new PDFAXMPSchema("http://ns.adobe.com/pdf/1.3/", "pdf", "This schema specifies properties used with Adobe PDF documents.")).addProperty(new PDFAXMPSchema.PDFAXMPProperty("Trapped", "Text", PDFAXMPSchema.PDFAXMPProperty.Category.INTERNAL, "A name object indicating whether the document has been modified to include trapping information"));
        (xmpMMSchema = new PDFAXMPSchema("http://ns.adobe.com/xap/1.0/mm/", "xmpMM", "The XMP Media Management Schema is primarily for use by digital asset management (DAM) systems.")).addProperty(new PDFAXMPSchema.PDFAXMPProperty("InstanceID", "URI", PDFAXMPSchema.PDFAXMPProperty.Category.INTERNAL, "UUID based identifier for specific incarnation of a document"));
        xmpMMNamespaceUsage = new XMLNamespaceUsage("http://ns.adobe.com/xap/1.0/mm/");
        MetadataProcessor.xmpMMNamespaceUsage.addPrefix("xmpMM");
        MetadataProcessor.xmpMMNamespaceUsage.addElement("InstanceID");
        (pdfxSchema = new PDFAXMPSchema("http://ns.adobe.com/pdfx/1.3/", "pdfx", "PDF Extension schema")).setDescription("PDF/X ID Schema");
        // The description passed to the constructor was already replaced by setDescription on the
        // line above, before these properties are added.
        MetadataProcessor.pdfxSchema.addProperty(new PDFAXMPSchema.PDFAXMPProperty("GTS_PDFXVersion", "Text", PDFAXMPSchema.PDFAXMPProperty.Category.INTERNAL, "ID of PDF/X standard"));
        MetadataProcessor.pdfxSchema.addProperty(new PDFAXMPSchema.PDFAXMPProperty("GTS_PDFXConformance", "Text", PDFAXMPSchema.PDFAXMPProperty.Category.INTERNAL, "Conformance level of PDF/X standard"));
        (standardSchemas = new ArrayList<>()).add(MetadataProcessor.pdfSchema);
        MetadataProcessor.standardSchemas.add(MetadataProcessor.xmpMMSchema);
        MetadataProcessor.standardSchemas.add(MetadataProcessor.pdfxSchema);
    }

    /**
     * A non-null state means conversion, where the XMP is rewritten; a null state means
     * validation, where only errors are recorded. It returns false as soon as a handler callback
     * asks to stop. Otherwise it returns the combined answer of docMetadataError, which is called
     * only when errors were found, and endDocMetadataScan.
     */
    static boolean scanDocumentMetadata(final PDFDocument doc, final PDFAConformanceLevel pdfaConformanceLevel, final ChangeTrackingConversionHandler state, final PDFAConversionOptions convOptions, final ErrorTrackingValidationHandler metadataScanHandler, final PDFAValidationOptions validationOptions) throws PDFIOException, PDFSecurityException {
        // A missing document counts as nothing to check, so neither the begin nor the end callback
        // is made.
        if (doc == null) {
            return true;
        }
        // The handler can veto the pass before any metadata is read.
        if (!metadataScanHandler.beginDocMetadataScan()) {
            return false;
        }
        final PDFAErrorSetMetadata metadataErrors = new PDFAErrorSetMetadata();
        InputStream inputStream = null;
        try {
            final DocumentMetadata docMetadata = XMPService.getDocumentMetadata(doc);
            // In conversion the options are rebuilt so later edits update the stored metadata
            // automatically and any filter on the metadata stream is dropped. Dropping the filter
            // marks the XMP dirty, so it gets written back.
            if (state != null) {
                final MetadataOptions.MetadataOptionsBuilder builder = MetadataOptions.MetadataOptionsBuilder.newInstance(docMetadata.getOptions());
                builder.setAutoUpdate(true);
                builder.setRemoveFiltersFromXMP(true);
                builder.setFilterRemovalMarksXMPDirty(true);
                docMetadata.setOptions(builder.build());
            }
            else if (!doc.requireCatalog().dictionaryContains(ASName.k_Metadata)) {
                metadataErrors.addErrorCode(PDFAMetadataErrorCode.catalogMissingMetadata);
            }
            else {
                if (doc.requireCatalog().getDictionaryDictionaryValue(ASName.k_Metadata).containsKey(ASName.k_Filter)) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.metadataUsesFilter);
                }
                if (!docMetadata.wasInitialXMPValid()) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.malformedMetadataXML);
                }
                // A missing part and a missing conformance both map to the same pdfaInfoNotPresent
                // code.
                final String dpart = docMetadata.getProperty("http://www.aiim.org/pdfa/ns/id/", "part");
                if (dpart == null) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.pdfaInfoNotPresent);
                }
                else {
                    if (pdfaConformanceLevel != PDFAConformanceLevel.Level_1b) {
                        throw new RuntimeException("a new PDFAConformanceLevel needs to be supported");
                    }
                    // The part must be exactly the string 1: for example, 1 passes while 01 or 2
                    // add a version mismatch.
                    if (!"1".equals(dpart)) {
                        metadataErrors.addErrorCode(PDFAMetadataErrorCode.pdfaVersionScanMismatch);
                    }
                }
                final String dconf = docMetadata.getProperty("http://www.aiim.org/pdfa/ns/id/", "conformance");
                if (dconf == null) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.pdfaInfoNotPresent);
                }
                else {
                    if (pdfaConformanceLevel != PDFAConformanceLevel.Level_1b) {
                        throw new RuntimeException("a new PDFAConformanceLevel needs to be supported");
                    }
                    // Either A or B is accepted as the conformance value; anything else, such as
                    // U, adds a conformance mismatch.
                    if (!"A".equals(dconf) && !"B".equals(dconf)) {
                        metadataErrors.addErrorCode(PDFAMetadataErrorCode.pdfaConformanceScanMismatch);
                    }
                }
            }
            // Validation compares each document info entry with XMP using the initial conformance
            // state, adding one code per entry that isEntryConsistent rejects.
            if (state == null) {
                final DocumentMetadata.DocInfoConformanceState docInfoState = docMetadata.initialDocInfoConformanceState();
                if (!isEntryConsistent(docInfoState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.TITLE))) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.xmpAndDocInfoTitleMismatch);
                }
                if (!isEntryConsistent(docInfoState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.AUTHOR))) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.xmpAndDocInfoAuthorMismatch);
                }
                if (!isEntryConsistent(docInfoState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.SUBJECT))) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.xmpAndDocInfoSubjectMismatch);
                }
                if (!isEntryConsistent(docInfoState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.KEYWORDS))) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.xmpAndDocInfoKeywordsMismatch);
                }
                if (!isEntryConsistent(docInfoState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.CREATOR))) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.xmpAndDocInfoCreatorMismatch);
                }
                if (!isEntryConsistent(docInfoState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.PRODUCER))) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.xmpAndDocInfoProducerMismatch);
                }
                if (!isEntryConsistent(docInfoState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.CREATION_DATE))) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.xmpAndDocInfoCreationDateMismatch);
                }
                if (!isEntryConsistent(docInfoState.getEntryConformanceState(DocumentMetadata.DocInfoConformanceState.DocInfoEntry.MODIFICATION_DATE))) {
                    metadataErrors.addErrorCode(PDFAMetadataErrorCode.xmpAndDocInfoModDateMismatch);
                }
            }
            // The flag passed to XMPProcessor is true only in conversion, matching state != null.
            XMPProcessor xmp = null;
            if (state != null) {
                xmp = new XMPProcessor(doc, true);
            }
            else {
                xmp = new XMPProcessor(doc, false);
            }
            final Set<PDFAInvalidNamespaceUsage> invalidUsage = xmp.getInvalidNamespaceUsage();
            // The handler hears about namespace problems only in validation and receives copies
            // rather than the working set that syncXMPSchemas and reportNamespaceErrors use later.
            if (!invalidUsage.isEmpty() && state == null) {
                metadataScanHandler.invalidNamespaceUsage(copyNamespaceUsages(invalidUsage));
            }
            final Map<String, PDFAXMPSchema> embeddedPDFASchemas = xmp.getEmbeddedSchemas();
            final Map<String, PDFAXMPSchema> referencedPDFASchemas = xmp.getReferenceSchemas();
            // This must run before the SchemaUsageChecker is built. syncXMPSchemas adds the
            // requested schemas to the referenced map, merges them into the embedded map and drops
            // the usages it resolved from invalidUsage, so the checker sees the updated maps.
            if (state != null) {
                final PDFAExternalSchemas externalSchemas = convOptions.getExternalSchemas();
                // Externally registered schemas take part only when the conversion options carry
                // them; null leaves just the built-in schemas to try.
                syncXMPSchemas(doc, state, invalidUsage, embeddedPDFASchemas, (externalSchemas == null) ? null : externalSchemas.getSchemas(), referencedPDFASchemas);
            }
            // The header check runs in both modes.
            if (!hasValidXMPHeader(doc)) {
                metadataErrors.addErrorCode(PDFAMetadataErrorCode.invalidXMPHeader);
            }
            final SchemaUsageChecker schemaUsageChecker = new SchemaUsageChecker(referencedPDFASchemas, embeddedPDFASchemas);
            // Conversion checks the XMP exported after the schema sync; validation checks the
            // metadata stream itself.
            if (state != null) {
                inputStream = XMPProcessor.exportXmpStream(doc);
            }
            else {
                inputStream = XMPProcessor.getMetadataStream(doc);
            }
            // A null stream skips the usage check and everything that depends on it.
            if (inputStream != null) {
                final PDFAErrorSet usageErrors = schemaUsageChecker.validate(doc, inputStream, null);
                metadataErrors.mergeErrorSet(usageErrors);
                // The element options list the offending elements; when there are none, there is
                // nothing to report or remove.
                if (!schemaUsageChecker.isElementOptionsEmpty()) {
                    boolean hadCriticalErrors = false;
                    // Validation with removal allowed and only fixable issues tolerates an xmpMM
                    // History element and clears the schema usage flag. If History is the only
                    // offender, the invalidTypeUsage callback below is skipped; with other
                    // offenders the handler is still called.
                    if (state == null && metadataErrors.schemaUsageNotValid() && validationOptions.getRemoveInvalidXMPProperties() && schemaUsageChecker.hasOnlyFixableIssues()) {
                        final XMLElement historyKey = new XMLElement("http://ns.adobe.com/xap/1.0/mm/", "History");
                        if (schemaUsageChecker.getElementOptions().containsKey(historyKey)) {
                            metadataErrors.unSetErrorFlag(PDFAMetadataErrorCode.schemaUsageNotValid);
                            if (schemaUsageChecker.getElementOptions().size() == 1) {
                                hadCriticalErrors = true;
                            }
                        }
                    }
                    // Conversion with removal allowed and only fixable issues strips the offending
                    // elements from a fresh export and imports the result back.
                    if (state != null && convOptions.getRemoveInvalidXMPProperties() && schemaUsageChecker.hasOnlyFixableIssues()) {
                        // Takes a new set of the checker's keys for the remover to work on.
                        final HashSet<XMLElement> elements = new HashSet<>(schemaUsageChecker.getElementOptions().keySet());
                        InputStream xmpInputStream = null;
                        InputStream is = null;
                        try {
                            xmpInputStream = XMPProcessor.exportXmpStream(doc);
                            final StreamManager streamManager = doc.getStreamManager();
                            // Growable output buffer with an initial size of 1024 bytes, receiving
                            // the filtered XMP.
                            final OutputByteStream os = streamManager.getOutputByteStreamClearDocument(ByteWriterFactory.Fixed.GROWABLE, 1024L);
                            final InputSource source = new InputSource(xmpInputStream);
                            final XMLReader parser = XMLUtils.getXMLReader();
                            final XMLElementsRemover remover = new XMLElementsRemover(parser, elements, invalidUsage);
                            // As SAX defines these two features, the parser does namespace
                            // processing and also reports prefixed names and xmlns attributes, so
                            // the remover gets both URIs and prefixes.
                            remover.setFeature("http://xml.org/sax/features/namespaces", true);
                            remover.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
                            // The flag is cleared, the callback skipped and the cleaned XMP
                            // imported only when removal reports success; on false nothing is
                            // imported.
                            if (XMLUtils.removeXMLElements(source, new StreamResult(os.toOutputStream()), true, remover)) {
                                metadataErrors.unSetErrorFlag(PDFAMetadataErrorCode.schemaUsageNotValid);
                                hadCriticalErrors = true;
                                is = os.closeAndConvert().toInputStream();
                                docMetadata.importXMP(is);
                            }
                        }
                        catch (IOException e) {
                            throw new PDFIOException(e);
                        }
                        catch (SAXException e2) {
                            throw new PDFInvalidXMLException(e2);
                        }
                        catch (TransformerException e3) {
                            throw new PDFInvalidXMLException(e3);
                        }
                        finally {
                            try {
                                if (xmpInputStream != null) {
                                    xmpInputStream.close();
                                }
                            }
                            catch (IOException e4) {
                                throw new PDFIOException(e4);
                            }
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            }
                            catch (IOException e5) {
                                throw new PDFIOException(e5);
                            }
                        }
                    }
                    // Unless a case above handled them, the offending elements go to the handler.
                    // A false answer returns at once, skipping identification,
                    // reportNamespaceErrors and endDocMetadataScan, though the finally block still
                    // closes the stream.
                    if (!hadCriticalErrors && !metadataScanHandler.invalidTypeUsage(schemaUsageChecker.getElementOptions())) {
                        return false;
                    }
                }
            }
            // A full conversion always writes the identification. A partial conversion writes it
            // only if something was modified and the options ask for it, so a partial run with no
            // changes leaves part and conformance untouched.
            if (state != null && (!state.isPartialConversion() || (state.isModified() && convOptions.getUpdatePDFAMetadataOnPartialConversion()))) {
                setPdfaIdentification(pdfaConformanceLevel, docMetadata);
                // The handler is told the identification was set and can stop the pass here.
                if (!state.pdfaInfoSetInMetadata(pdfaConformanceLevel)) {
                    return false;
                }
            }
            // This runs after syncXMPSchemas, so in conversion the usages it resolved are already
            // gone and only unresolved ones become codes.
            reportNamespaceErrors(invalidUsage, metadataErrors);
        }
        catch (PDFInvalidParameterException e6) {
            metadataErrors.addErrorCode(PDFAMetadataErrorCode.malformedMetadataXML);
        }
        catch (PDFInvalidXMLException e7) {
            metadataErrors.addErrorCode(PDFAMetadataErrorCode.malformedMetadataXML);
        }
        catch (PDFUnableToCompleteOperationException e8) {
            metadataErrors.addErrorCode(PDFAMetadataErrorCode.pdfaInfoNotPresent);
        }
        catch (PDFInvalidDocumentException e9) {
            metadataErrors.addErrorCode(PDFAMetadataErrorCode.pdfGeneralFailure);
        }
        catch (PDFConfigurationException e10) {
            metadataErrors.addErrorCode(PDFAMetadataErrorCode.pdfGeneralFailure);
        }
        catch (XMPException e11) {
            metadataErrors.addErrorCode(PDFAMetadataErrorCode.catalogMissingMetadata);
        }
        finally {
            // Closes the stream opened for the usage check on every exit path, including the early
            // returns.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException e12) {
                throw new PDFIOException(e12);
            }
        }
        // docMetadataError is consulted only when errors exist; if it returns false,
        // endDocMetadataScan is not called.
        return (!metadataErrors.hasErrors() || metadataScanHandler.docMetadataError(metadataErrors)) && metadataScanHandler.endDocMetadataScan();
    }

    /**
     * Checks that an object's own metadata stream parses as XMP; an object with no metadata
     * passes. With a null handler a parse failure returns false. With a handler the bad stream is
     * removed from the dictionary and true is returned.
     */
    public static boolean processDictionaryXMP(final PDFCosDictionary dict, final PDFAConversionHandler handler) throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException {
        final PDFMetadata stream = dict.getMetadata();
        if (stream == null) {
            return true;
        }
        try {
            // The parse result is not used; only whether parsing throws matters.
            parseXMPStream(stream);
        }
        catch (XMPException e) {
            if (handler == null) {
                return false;
            }
            dict.setMetadata(null);
        }
        catch (IOException e2) {
            if (handler == null) {
                return false;
            }
            dict.setMetadata(null);
        }
        return true;
    }

    private static void parseXMPStream(final PDFMetadata stream) throws PDFCosParseException, PDFIOException, PDFSecurityException, XMPException, IOException {
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try {
            if (stream != null) {
                // The length is capped before the int cast so a very long stream cannot give a
                // negative capacity; for example, a length of 3000000000 becomes 2147483647.
                final int streamLen = (stream.getLength() > 2147483647L) ? Integer.MAX_VALUE : ((int)stream.getLength());
                bos = new ByteArrayOutputStream(streamLen);
                stream.getStreamData(bos);
                bis = new ByteArrayInputStream(bos.toByteArray());
                // Parses the decoded bytes with the service's shared parse options and drops the
                // returned object.
                XMPMetaFactory.parse(bis, XMPService.XMPCORE_PARSE_OPTIONS);
            }
        }
        finally {
            // The nested finally closes bos even if closing bis throws.
            try {
                if (bis != null) {
                    bis.close();
                }
            }
            finally {
                if (bos != null) {
                    bos.close();
                }
            }
        }
    }

    /**
     * Each remaining usage adds codes: a bad prefix adds invalidPrefix. A namespace defined
     * nowhere adds missingExtensionSchema; otherwise, listed elements add elementUsedNotDefined. A
     * single usage can add two codes, for example a wrong prefix on an undefined namespace.
     */
    static void reportNamespaceErrors(final Set<PDFAInvalidNamespaceUsage> invalidUsage, final PDFAErrorSetMetadata errorSetMetadata) {
        if (!invalidUsage.isEmpty()) {
            for (final PDFAInvalidNamespaceUsage nsUsage : invalidUsage) {
                if (nsUsage.prefixError()) {
                    errorSetMetadata.addErrorCode(PDFAMetadataErrorCode.invalidPrefix);
                }
                if (nsUsage.getNamespaceDefinitionLocation() == PDFAInvalidNamespaceUsage.DefinitionLocation.NONE) {
                    errorSetMetadata.addErrorCode(PDFAMetadataErrorCode.missingExtensionSchema);
                }
                else if (!nsUsage.getElements().isEmpty()) {
                    errorSetMetadata.addErrorCode(PDFAMetadataErrorCode.elementUsedNotDefined);
                }
            }
        }
    }

    /**
     * Writes part, amendment and conformance into the identification namespace. Level_1a gives 1,
     * 2005 and A; Level_1b and any other level get the defaults 1, 2005 and B.
     */
    private static void setPdfaIdentification(final PDFAConformanceLevel conformanceLevel, final Metadata docMetadata) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidXMLException {
        String part = "1";
        String amendment = "2005";
        String conf = "B";
        if (conformanceLevel == PDFAConformanceLevel.Level_1a) {
            part = "1";
            amendment = "2005";
            conf = "A";
        }
        else if (conformanceLevel == PDFAConformanceLevel.Level_1b) {
            part = "1";
            amendment = "2005";
            conf = "B";
        }
        docMetadata.addProperty("http://www.aiim.org/pdfa/ns/id/", "part", part);
        docMetadata.addProperty("http://www.aiim.org/pdfa/ns/id/", "amd", amendment);
        docMetadata.addProperty("http://www.aiim.org/pdfa/ns/id/", "conformance", conf);
    }

    /**
     * Reads the part property from the identification namespace; a
     * PDFUnableToCompleteOperationException yields null instead of an exception.
     */
    public static String getVersion(final PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFInvalidParameterException {
        try {
            final DocumentMetadata docMetadata = XMPService.getDocumentMetadata(doc);
            return docMetadata.getProperty("http://www.aiim.org/pdfa/ns/id/", "part");
        }
        catch (PDFUnableToCompleteOperationException e) {
            return null;
        }
    }

    /**
     * Same lookup for the conformance property, with the same null on an incomplete operation.
     */
    public static String getConformanceLevel(final PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFInvalidParameterException {
        try {
            final DocumentMetadata docMetadata = XMPService.getDocumentMetadata(doc);
            return docMetadata.getProperty("http://www.aiim.org/pdfa/ns/id/", "conformance");
        }
        catch (PDFUnableToCompleteOperationException e) {
            return null;
        }
    }

    /**
     * Same lookup for the amd property, which setPdfaIdentification fills with the amendment
     * value.
     */
    public static String getAmendmentID(final PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFInvalidParameterException {
        try {
            final DocumentMetadata docMetadata = XMPService.getDocumentMetadata(doc);
            return docMetadata.getProperty("http://www.aiim.org/pdfa/ns/id/", "amd");
        }
        catch (PDFUnableToCompleteOperationException e) {
            return null;
        }
    }

    /**
     * Fetches the packet header attributes from the document metadata and applies the pattern
     * rules to them.
     */
    private static boolean hasValidXMPHeader(final PDFDocument doc) throws PDFInvalidXMLException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException {
        final DocumentMetadata docMetadata = XMPService.getDocumentMetadata(doc);
        final String[] headerAttributes = docMetadata.getHeaderAttributesAsArray();
        return checkHeaderAttributes(headerAttributes);
    }

    // The packet header must not carry bytes/encoding attributes and must carry every required attribute.
    private static boolean checkHeaderAttributes(final String[] headerAttributes) {
        // Any forbidden attribute fails the header at once, before the required ones are looked
        // for.
        for (final String headerAttribute : headerAttributes) {
            if (MetadataProcessor.invalidHeaderPattern.matcher(headerAttribute).find()) {
                return false;
            }
        }
        // For example, begin and id attributes together pass, while a header with only begin fails
        // on the id pattern; an empty attribute array fails on the first required pattern.
        for (final Pattern headerPattern : MetadataProcessor.headerPatterns) {
            boolean matched = false;
            for (final String headerAttribute2 : headerAttributes) {
                final Matcher headerMatcher = headerPattern.matcher(headerAttribute2);
                matched = false;
                if (headerMatcher.find()) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the schema descriptions the metadata needs, asks the handler to approve them, then
     * rewrites the XMP through a NamespaceFilter. It changes its arguments: invalidUsage loses
     * resolved entries, referenceSchemas gains or merges each request, and embeddedPDFASchemas
     * receives the merged target set. It returns false when the handler refuses.
     */
    static boolean syncXMPSchemas(final PDFDocument doc, final PDFAConversionHandler handler, final Set<PDFAInvalidNamespaceUsage> invalidUsage, final Map<String, PDFAXMPSchema> embeddedPDFASchemas, final Map<String, PDFAXMPSchema> registeredExternalSchemas, final Map<String, PDFAXMPSchema> referenceSchemas) throws PDFInvalidXMLException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException {
        // This is taken before mergeSchemas adds to the embedded map, so it reflects only the
        // schemas the file already carried.
        final boolean hasEmbeddedSchemas = !embeddedPDFASchemas.isEmpty();
        final List<PDFAXMPSchema> requestedInsertions = new ArrayList<>();
        if (doc == null) {
            throw new PDFInvalidDocumentException("No PDF document to process.");
        }
        final PDFMetadata mdstream = doc.requireCatalog().getMetadata();
        // The existing stream length sizes both temp buffers, or 0 when the catalog has no
        // metadata.
        final long mdstreamLength = (mdstream == null) ? 0L : mdstream.getLength();
        final StreamManager manager = doc.getStreamManager();
        // The custom document info names are added to a new schema built from pdfxSchema, and that
        // schema is requested on every call.
        final PDFAXMPSchema extPDFSchema = addCustomProperties(doc, new PDFAXMPSchema(MetadataProcessor.pdfxSchema));
        requestedInsertions.add(extPDFSchema);
        invalidUsage.add(new PDFAInvalidNamespaceUsage(MetadataProcessor.xmpMMNamespaceUsage));
        final Iterator<PDFAInvalidNamespaceUsage> iter = invalidUsage.iterator();
        while (iter.hasNext()) {
            final PDFAInvalidNamespaceUsage nsUsage = iter.next();
            // A schema is requested when removing it clears something from a usage. Because this
            // runs per usage, one schema may be listed more than once; the later merges by URI
            // fold the repeats.
            for (final PDFAXMPSchema curSchema : MetadataProcessor.standardSchemas) {
                if (nsUsage.removeSchema(curSchema)) {
                    requestedInsertions.add(curSchema);
                }
            }
            // The extended pdfx schema is removed from the usages too, but it is not listed again
            // because it is already first in the list.
            nsUsage.removeSchema(extPDFSchema);
            if (registeredExternalSchemas != null) {
                for (final PDFAXMPSchema curSchema : registeredExternalSchemas.values()) {
                    if (nsUsage.removeSchema(curSchema)) {
                        requestedInsertions.add(curSchema);
                    }
                }
            }
            // Usages with nothing left are dropped, so the handler and later steps see only
            // unresolved problems.
            if (nsUsage.areErrorsCleared()) {
                iter.remove();
            }
        }
        if (requestedInsertions.isEmpty()) {
            return true;
        }
        // Each request is recorded in referenceSchemas by URI: a new schema built from it the
        // first time, and merged into the existing entry after that.
        for (final PDFAXMPSchema schema : requestedInsertions) {
            final PDFAXMPSchema refSchema = referenceSchemas.get(schema.getURI());
            if (refSchema == null) {
                referenceSchemas.put(schema.getURI(), new PDFAXMPSchema(schema));
            }
            else {
                refSchema.mergeSchema(schema);
                referenceSchemas.put(schema.getURI(), refSchema);
            }
        }
        // The handler gets copies of the unresolved usages and the request list; a refusal returns
        // before the XMP is touched.
        if (!handler.schemasForInsertion(copyNamespaceUsages(invalidUsage), requestedInsertions)) {
            return false;
        }
        // Merges the requests into the embedded map itself and uses its values as the filter's
        // target set.
        final Set<PDFAXMPSchema> trgPDFASchemas = mergeSchemas(embeddedPDFASchemas, requestedInsertions);
        InputByteStream is = null;
        InputStream bis = null;
        OutputByteStream os = null;
        OutputStream bos = null;
        InputByteStream trgis = null;
        InputStream trgbis = null;
        OutputByteStream trgos = null;
        OutputStream trgbos = null;
        try {
            // Round trip: export the current XMP into one temp buffer, filter it into a second
            // buffer, then import the result into the document metadata.
            os = manager.getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, mdstreamLength);
            bos = os.toOutputStream();
            final DocumentMetadata docSync = XMPService.getDocumentMetadata(doc);
            docSync.exportXMP(bos);
            is = os.closeAndConvert();
            // Nulled after closeAndConvert so the finally block does not close it again; trgos is
            // handled the same way below.
            os = null;
            bos.close();
            bos = null;
            bis = is.toInputStream();
            final InputSource srcXMP = new InputSource(bis);
            trgos = manager.getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, mdstreamLength);
            trgbos = trgos.toOutputStream();
            final StreamResult resultXMP = new StreamResult(trgbos);
            // The filter gets the merged target schemas and whether the source already had
            // embedded schemas.
            final NamespaceFilter insertionFilter = new NamespaceFilter(trgPDFASchemas, hasEmbeddedSchemas);
            try {
                // SAX and transformer errors become PDFUnableToCompleteOperationException, which
                // scanDocumentMetadata records as pdfaInfoNotPresent.
                XMLUtils.applyXMLFilter(srcXMP, insertionFilter, resultXMP, false);
            }
            catch (SAXException se) {
                throw new PDFUnableToCompleteOperationException("Error with XML reader or feature set.", se);
            }
            catch (TransformerException te) {
                throw new PDFUnableToCompleteOperationException("Error XML content.", te);
            }
            trgis = trgos.closeAndConvert();
            trgos = null;
            trgbis = trgis.toInputStream();
            docSync.importXMP(trgbis);
        }
        catch (IOException ie) {
            throw new PDFIOException(ie);
        }
        finally {
            // Closes every buffer and stream still held and wraps an IOException in
            // PDFIOException.
            try {
                if (os != null) {
                    os.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (trgos != null) {
                    trgos.close();
                }
                if (trgbos != null) {
                    trgbos.close();
                }
                if (trgis != null) {
                    trgis.close();
                }
                if (trgbis != null) {
                    trgbis.close();
                }
            }
            catch (IOException ie2) {
                throw new PDFIOException("Error during stream closure.", ie2);
            }
        }
        return true;
    }

    /**
     * Folds each list into baseSet by URI, either merging into the existing schema or adding the
     * new one, so baseSet changes in place. The returned set holds its values, so empty lists just
     * give the base values.
     */
    private static Set<PDFAXMPSchema> mergeSchemas(final Map<String, PDFAXMPSchema> baseSet, final List<PDFAXMPSchema>... schemaLists) {
        for (final List<PDFAXMPSchema> list : schemaLists) {
            for (final PDFAXMPSchema schema : list) {
                final PDFAXMPSchema refSchema = baseSet.get(schema.getURI());
                if (refSchema != null) {
                    refSchema.mergeSchema(schema);
                }
                else {
                    baseSet.put(schema.getURI(), schema);
                }
            }
        }
        final Set<PDFAXMPSchema> returnSet = new HashSet<>();
        returnSet.addAll(baseSet.values());
        return returnSet;
    }

    /**
     * Adds one internal Text property per custom document info name, all with the same
     * description, and returns the same schema object, unchanged when there are no custom names.
     */
    private static PDFAXMPSchema addCustomProperties(final PDFDocument doc, final PDFAXMPSchema schemaToEnhance) throws PDFInvalidXMLException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException {
        final DocumentMetadata docMetadata = XMPService.getDocumentMetadata(doc);
        final Iterator<String> iterator = docMetadata.getCustomPropertyNames().iterator();
        if (!iterator.hasNext()) {
            return schemaToEnhance;
        }
        final String description = "Custom Property for Entry from the Document Info Dictionary";
        while (iterator.hasNext()) {
            final String propertyName = iterator.next();
            final PDFAXMPSchema.PDFAXMPProperty property = new PDFAXMPSchema.PDFAXMPProperty(propertyName, "Text", PDFAXMPSchema.PDFAXMPProperty.Category.INTERNAL, description);
            schemaToEnhance.addProperty(property);
        }
        return schemaToEnhance;
    }

    /**
     * Gives the callbacks a separate set of new usage objects built from each entry, rather than
     * the working set itself.
     */
    private static Set<PDFAInvalidNamespaceUsage> copyNamespaceUsages(final Set<PDFAInvalidNamespaceUsage> origin) {
        final Set<PDFAInvalidNamespaceUsage> copy = new HashSet<>(origin.size());
        for (final PDFAInvalidNamespaceUsage usage : origin) {
            copy.add(new PDFAInvalidNamespaceUsage(usage));
        }
        return copy;
    }

    /**
     * A null state counts as a mismatch, and an entry absent from document info is consistent
     * whatever XMP holds. An entry present there must also exist in XMP with an equal value: for
     * example, an info Title with no XMP title gives false, while equal values give true.
     */
    private static boolean isEntryConsistent(final DocumentMetadata.DocInfoConformanceState.EntryConformanceState entryState) {
        if (entryState == null) {
            return false;
        }
        boolean isConsistent = true;
        if (entryState.getDocInfoEntryExists()) {
            if (!entryState.getXMPEntryExists()) {
                isConsistent = false;
            }
            else if (!entryState.getBothEqual()) {
                isConsistent = false;
            }
        }
        return isConsistent;
    }
}
