/*
 * Finds XMP namespaces that are used in a PDF document's or dictionary's metadata but are not
 * defined by the PDF/A-2 predefined schemas or by the extension schemas in the metadata or
 * supplied by the caller. A constructor loads the predefined schemas, which are shared by all
 * instances, and creates fresh SAX filter collectors. It then obtains the metadata as a stream,
 * either by copying the raw metadata stream or by exporting through the XMP service, and runs it
 * through both filters in one parse. From the parse it keeps the namespace usages, the schemas
 * declared in the XMP, and a merged schema map. getInvalidNamespaceUsages later matches the usages
 * against the predefined and merged schemas and caches the result.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.internal.io.ByteWriterFactory;
import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.services.pdfa2.PDFA2InvalidNamespaceUsage;
import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema;
import com.adobe.pdfjt.services.xmp.PDFDictionaryMetadata;
import com.adobe.pdfjt.services.xmp.XMPService;
import com.adobe.pdfjt.xml.XMLNamespaceUsage;
import com.adobe.pdfjt.xml.XMLNamespaceUsageCollector;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;

/**
 * All parsing happens in the constructors, so the getters only read the state the parse left; when
 * there was no metadata, the per-instance maps stay null until a getter runs.
 */
final class XmpNamespaceValidator
{
    // Required schemas
    private static final String[] schemaResources = {
        "schemas/AdobePDFSchema.pxs",
        "schemas/CameraRawSchema.pxs",
        "schemas/DublinCoreSchema.pxs",
        "schemas/EXIFAdditionalSchema.pxs",
        "schemas/EXIFSchema.pxs",
        "schemas/PDFAExtensionSchemaSchema.pxs",
        "schemas/PDFAIdentificationSchema.pxs",
        "schemas/PhotoshopSchema.pxs",
        "schemas/RDFSchema.pxs",
        "schemas/RDFSSchema.pxs",
        "schemas/TIFFSchema.pxs",
        "schemas/XMPBasicJobTicketSchema.pxs",
        "schemas/XMPBasicSchema.pxs",
        "schemas/XMPDynamicMediaSchema.pxs",
        "schemas/XMPMediaManagementSchema.pxs",
        "schemas/XMPMetaSchema.pxs",
        "schemas/XMPPagedTextSchema.pxs",
        "schemas/XMPRightsManagementSchema.pxs",
    };

    /**
     * Schemas explicitly defined by PDF/A-2 specification.
     */
    private static Map<String, PDFA2XMPSchema> predefinedSchemas;

    /**
     * Both collectors are new per instance and are used as chained SAX filters in one parse, so an
     * instance describes exactly one metadata stream.
     */
    private XMLNamespaceUsageCollector namespaceCollector;
    private SchemaCollector schemaCollector;
    /**
     * Schemas declared in the parsed XMP itself, keyed by namespace URI, as returned by the schema
     * collector.
     */
    private Map<String, PDFA2XMPSchema> schemas;
    /**
     * Document schemas merged with the predefined and attachment schemas of the same URI, plus
     * copies of predefined schemas that the XMP does not declare.
     */
    private Map<String, PDFA2XMPSchema> mergedSchemas;
    /**
     * Usages keyed as the namespace collector returns them; null when no metadata stream was
     * parsed.
     */
    private Map<String, XMLNamespaceUsage> namespaceUsage;
    /**
     * Computed lazily by getInvalidNamespaceUsages and then reused.
     */
    private Set<PDFA2InvalidNamespaceUsage> invalidNamespaceUsages;

    /**
     * Must run before any parse: it makes sure the shared predefined schemas exist, then builds
     * the collectors. Parser and transformer failures during loading, and a SAX failure while
     * setting up the schema collector, surface as configuration exceptions.
     */
    private void
    initCollectors ()
        throws PDFConfigurationException
    {
        try {
            loadPredefinedSchemas();
        } catch (SAXException e) {
            throw new PDFConfigurationException(
                "Unable to load schemas for PDF/A specification.", e);
        } catch (TransformerException e) {
            throw new PDFConfigurationException(
                "Unable to load schemas for PDF/A specification.", e);
        }

        namespaceCollector = new XMLNamespaceUsageCollector();

        try {
            schemaCollector = new SchemaCollector();
        } catch (SAXException e) {
            throw new PDFConfigurationException(
                "Unable to set namespace features on XML Reader.", e);
        }
    }

    /**
     * documentMetadata true exports the document's XMP through XMPService; false copies the
     * catalog's metadata stream bytes as stored. Either path may yield null, and then nothing is
     * parsed.
     */
    public
    XmpNamespaceValidator (
        final PDFDocument doc,
        final boolean documentMetadata)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFConfigurationException, PDFInvalidXMLException,
               PDFUnableToCompleteOperationException
    {
        InputStream stream = null;

        initCollectors ();

        try {
            if (documentMetadata) {
                stream = documentMetadataStream(doc);
            } else {
                stream = metadataStreamFromDocument(doc);
            }

            // Document validation supplies no attachment schemas, so only document and predefined
            // schemas are merged.
            parseMetadata (stream, null);
        } catch (PDFInvalidParameterException e) {
            // This constructor converts a parameter error into an invalid-document error, unlike
            // the dictionary constructor, which declares PDFInvalidParameterException instead.
            throw new PDFInvalidDocumentException (e);
        } finally {
            // The stream is closed whether parsing succeeded or threw; a close failure is reported
            // as PDFIOException.
            if (stream != null) {
                try {
                    stream.close ();
                } catch (IOException e) {
                    throw new PDFIOException("Error during stream close.", e);
                }
            }
        }
    }

    /**
     * Construct an instance of this validator.  The
     * <code>attachmentSchemas</code> parameter is an optional map containing
     * additional PDF/A-2 schemas keyed by namespace URI.  A default set of
     * required PDF/A-2 schemas is always defined.
     *
     * @param cosDict Dictionary containing XMP to be validated. This
     * dictionary may be an Extension object.
     * @param attachmentSchemas Additional PDF/A-2 schemas keyed by namespace
     * URI, or null.
     * @param attachmentMetadata True to export the XMP through the XMP
     * service, false to read the dictionary's metadata stream directly.
     */
    public
    XmpNamespaceValidator (
        final PDFCosDictionary cosDict,
        Map<String, PDFA2XMPSchema> attachmentSchemas,
        boolean attachmentMetadata)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
               PDFConfigurationException, PDFInvalidXMLException,
               PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
        InputStream stream = null;

        initCollectors ();

        try {
            if (attachmentMetadata) {
                stream = dictionaryMetadataStream(cosDict);
            } else {
                stream = metadataStreamFromDictionary(cosDict);
            }

            parseMetadata (stream, attachmentSchemas);
        } finally {
            if (stream != null) {
                try {
                    stream.close ();
                } catch (IOException e) {
                    throw new PDFIOException("Error during stream close.", e);
                }
            }
        }
    }

    /**
     * Loads the predefined schemas once per class under a class-level lock, so concurrent first
     * constructions wait and later calls return immediately.
     */
    private void loadPredefinedSchemas()
        throws PDFConfigurationException, 
               SAXException, TransformerException
    {
        // The null check and the assignment are both inside the lock, so only one thread builds
        // the map.
        synchronized (XmpNamespaceValidator.class)
        {
            if (null != predefinedSchemas)
            {
                return;
            }
            Map<String, PDFA2XMPSchema> predefined =
                new HashMap<String, PDFA2XMPSchema> ();
            try {
                // Resource names have no leading slash, so getResourceAsStream resolves them
                // relative to this class's package. Each resource holds one serialized
                // PDFA2XMPSchema, keyed by its URI; two resources with the same URI would leave
                // only the later one.
                for (String resourceName : schemaResources) {
                    InputStream schemaRes = getClass().getResourceAsStream (resourceName);                                
                    ObjectInputStream ois = new ObjectInputStream (schemaRes);
                    PDFA2XMPSchema schema = (PDFA2XMPSchema)ois.readObject();
                    ois.close();
                    predefined.put(schema.getURI(), schema);
                }
            } catch (IOException e) {
                throw new PDFConfigurationException(
                    "Bad configuration - unable to load predefine PDF/A XMP schemas.", e);
            } catch (ClassNotFoundException e) {
                throw new PDFConfigurationException(
                    "Bad configuration - unable to load predefine PDF/A XMP schemas.", e);
            }
            // The shared field is set only after every resource has loaded, so a failure part way
            // leaves it null and the next construction tries again.
            predefinedSchemas = Collections.unmodifiableMap(predefined);
        }
    }

    /**
     * Get the invalid namespace usages.
     *
     * @return Invalid namespace usages
     */
    public Set<PDFA2InvalidNamespaceUsage> getInvalidNamespaceUsages()
    {
        // The first call computes the set from the parsed state, and later calls return the same
        // cached set.
        if (null == invalidNamespaceUsages)
        {
            invalidNamespaceUsages = computeInvalidNamespaceUsages();
        }
        return invalidNamespaceUsages;
    }

    /**
     * Get mapping of schema PDFA2XMPSchemas used by the XMP document.
     *
     * @return Schemas used.
     */
    public Map<String, PDFA2XMPSchema> getSchemas()
    {
        // After a successful parse this is the collector's map; when no stream was parsed, an
        // empty map is created and kept.
        if (null == schemas)
        {
            schemas = new HashMap<String, PDFA2XMPSchema>();
        }
        return schemas;
    }

    public Map<String, PDFA2XMPSchema> getMergedSchemas()
    {
        // Empty only when no metadata stream was parsed, because a successful parse always fills
        // this map.
        if (null == mergedSchemas)
        {
            mergedSchemas = new HashMap<String, PDFA2XMPSchema>();
        }
        return mergedSchemas;
    }

    /**
     * For each namespace usage, strips the schemas that define it and records where each
     * definition came from; usages with nothing left unresolved are dropped. An empty set is
     * returned when nothing was parsed.
     */
    private Set<PDFA2InvalidNamespaceUsage> computeInvalidNamespaceUsages()
    {
        Set<PDFA2InvalidNamespaceUsage> invalidNsUsages =
            new HashSet<PDFA2InvalidNamespaceUsage>();

        if (namespaceUsage == null)
			return invalidNsUsages;

        for (XMLNamespaceUsage usage : namespaceUsage.values())
        {
            PDFA2InvalidNamespaceUsage invalidUsage =
                new PDFA2InvalidNamespaceUsage(usage);

            // removes namespaces defined by PDF/A-2 specification.

            for (PDFA2XMPSchema schema :
                 predefinedSchemas.values()) {
                // Predefined schemas are tried first and tagged as specification definitions.
                // Merged schemas, tried next, also contain copies of the predefined ones, so the
                // order decides which location a predefined namespace is credited to.
                if (invalidUsage.removeSchema(schema)) {
                    invalidUsage.addNamespaceDefinitionLocation(
                        PDFA2InvalidNamespaceUsage.DefinitionLocation.PDFA2_SPECIFICATON);
                }
            }

            for (PDFA2XMPSchema schema :
                     mergedSchemas.values()) {
                if (invalidUsage.removeSchema(schema)) {
                    invalidUsage.addNamespaceDefinitionLocation(
                        PDFA2InvalidNamespaceUsage.DefinitionLocation.PDFA2_SCHEMA);
                }
            }

            // Only usages that still have unresolved errors after both passes are returned.
            if (!invalidUsage.areErrorsCleared())
            {
                invalidNsUsages.add(invalidUsage);
            }
        }
        return invalidNsUsages;
    }

    /**
     * Returns false for a null stream and leaves all parsed state untouched; otherwise it parses
     * once, rebuilds the merged map from scratch and returns true.
     */
    private boolean
    parseMetadata (
        InputStream stream,
        Map<String, PDFA2XMPSchema> attachmentSchemas)
        throws PDFInvalidXMLException, PDFInvalidDocumentException,
               PDFIOException, PDFSecurityException, 
               PDFUnableToCompleteOperationException,
               PDFInvalidParameterException,
               PDFConfigurationException
    {
        if (null == stream)
        {
            return false;
        }

        try {
            // The schema collector and the namespace collector are chained as SAX filters, so one
            // pass over the XML feeds both.
            Source source = XMLUtils.createSource(new InputSource(stream),
                                                  new XMLFilter[] {schemaCollector, namespaceCollector},
                                                  false);
            Result nullResult = XMLUtils.createNullResult();

            // The output is discarded into a null result; the transform only drives SAX events
            // through the filters.
            XMLUtils.transformToXML(source, nullResult, false);

            namespaceUsage = namespaceCollector.getNamespaceUsage();
            schemas = schemaCollector.getSchemas();
            mergedSchemas = new HashMap<String, PDFA2XMPSchema> ();
            for (Map.Entry<String, PDFA2XMPSchema> entry : schemas.entrySet()) {
                final String uri = entry.getKey ();
                final PDFA2XMPSchema documentSchema = entry.getValue ();
                // Merging happens on a copy, so the document schemas returned by getSchemas keep
                // what the XMP itself declared.
                final PDFA2XMPSchema merged = new PDFA2XMPSchema (documentSchema); 
                final PDFA2XMPSchema predefinedSchema = predefinedSchemas.get (uri);
                if (predefinedSchema != null) {
                    merged.mergeSchema(predefinedSchema);
                }
                mergedSchemas.put (uri, merged);
            }

            // Predefined schemas the XMP does not declare are added as copies, so later attachment
            // merges never change the shared predefined map.
            for (Map.Entry<String, PDFA2XMPSchema> e : predefinedSchemas.entrySet()) {
                final String uri = e.getKey ();
                if (mergedSchemas.get (uri) == null) {
                    final PDFA2XMPSchema predefinedSchema = e.getValue ();
                    mergedSchemas.put(uri, new PDFA2XMPSchema(predefinedSchema));
                }
            }

            // Example: if the XMP declares URI A, which is also predefined, and an attachment
            // supplies A and B, then A ends as document plus predefined plus attachment, and B as
            // a copy of the attachment schema.
            if (attachmentSchemas != null) {
                for (Map.Entry<String, PDFA2XMPSchema> entry
                         : attachmentSchemas.entrySet ()) {
                    final String uri = entry.getKey ();
                    final PDFA2XMPSchema attachmentSchema = entry.getValue ();
                    final PDFA2XMPSchema mergedSchema =
                        new PDFA2XMPSchema (attachmentSchema);
                    final PDFA2XMPSchema mergedSchemaTmp = mergedSchemas.get (uri);
                    if (mergedSchemaTmp != null) {
                        // The existing entry is already a private copy, so merging in place is
                        // allowed; the put stores the same object again.
                        mergedSchemaTmp.mergeSchema (mergedSchema);
                        mergedSchemas.put (uri, mergedSchemaTmp);
                    } else {
                        mergedSchemas.put (uri, mergedSchema);
                    }
                }
            }

            return true;
        } catch (SAXException e) {
            throw new PDFConfigurationException(e);
        } catch (TransformerException e) {
            throw new PDFInvalidXMLException("PDF metadata XML may be invalid.", e);
        }
    }

	/**
	 * Helper to get a metadata input stream associated with a specified PDFDocument
	 * 
	 * @return InputStream
	 *            the metadata stream for this document
	 * @throws PDFInvalidDocumentException
	 *             if unable to locate the the document catalog
	 * @throws PDFIOException 
     * @throws PDFSecurityException 
	 */
    static InputStream metadataStreamFromDocument (PDFDocument doc)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // Uses the document catalog's metadata; requireCatalog raises an invalid-document error
        // when the catalog cannot be found.
        return metadataStreamFromDictionary(doc.requireCatalog ());
    }
    
    /**
     * Helper to get a metadata input stream associated with a specified
     * CosDictionary
     * 
     * @return InputStream to the metadata associated with the specified
     *         PDFCosDictionary or null if the dictionary does not have a metadata
     *         stream.
     * @throws PDFIOException 
     * @throws PDFSecurityException 
     * @throws PDFInvalidDocumentException 
     */
    static InputStream metadataStreamFromDictionary(PDFCosDictionary cosDict)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException 
    {
        // Copies the whole raw metadata stream into memory and rewraps it through the document's
        // stream manager. It returns null when the dictionary has no metadata or the copied bytes
        // are empty.
        PDFDocument doc = cosDict.getPDFDocument();
        PDFMetadata pdfMetadata = cosDict.getMetadata();
        if (pdfMetadata == null)
        {
            return null;
        }
    
        try
        {
            ByteArrayOutputStream baos = null;
            InputByteStream ibs = null;
            InputStream metaStream = null;
            try
            {
                // The length is a long; casting a value above Integer.MAX_VALUE directly would
                // wrap to a negative capacity, so it is clamped before being used as the buffer's
                // starting size.
                int length = (int)((pdfMetadata.getLength() > Integer.MAX_VALUE) ? Integer.MAX_VALUE : pdfMetadata.getLength());
                
                baos = new ByteArrayOutputStream(length);
                pdfMetadata.getStreamData(baos);
                byte[] ba = baos.toByteArray();
                
                ibs = doc.getStreamManager().getInputByteStream(ba);
                
                // A zero-length stream is returned as null, so parseMetadata treats it the same as
                // missing metadata.
                if ((ibs != null) && (ibs.length() != 0L))
                {
                    metaStream = ibs.toInputStream();
                }
                return metaStream;
            }
            finally
            {
                // The nested finally makes sure the byte buffer is closed even when closing the
                // byte stream throws.
                try
                {
                    if (ibs != null)
                    {
                        ibs.close();
                    }
                }
                finally
                {
                    if (baos != null)
                    {
                        baos.close();
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new PDFIOException(e);
        }
    }
    
    /**
	 * Helper to get a metadata input stream associated with a specified PDFDocument
	 * 
	 * @return InputStream
	 *            the exported XMP of this document, or null if there is none
	 * @throws PDFInvalidXMLException
	 * @throws PDFInvalidDocumentException
	 * @throws PDFUnableToCompleteOperationException
	 * @throws PDFSecurityException 
	 */
	static InputStream documentMetadataStream(PDFDocument doc)
	    throws PDFInvalidXMLException, PDFInvalidDocumentException, 
	           PDFIOException, PDFSecurityException,
			PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
		// Unlike metadataStreamFromDocument, this goes through the XMP service's view of the
		// document metadata and serializes it again rather than copying the stored bytes.
		PDFDictionaryMetadata dictMetadata = XMPService.getDocumentMetadata(doc);
        return exportXmpStream(dictMetadata, doc);
	}

    /**
     * Serializes the metadata into a growable temporary byte stream that starts at 1024 bytes,
     * then converts it to an input stream. It returns null when there is no metadata or the export
     * produced no bytes.
     */
    private static InputStream exportXmpStream(
		PDFDictionaryMetadata dictMetadata, PDFDocument doc)
		throws PDFUnableToCompleteOperationException,
			PDFInvalidDocumentException, PDFIOException, PDFSecurityException
	{
		OutputByteStream obs = null;
		OutputStream os = null;
        InputByteStream ibs = null;
        InputStream metaStream = null;
        
		try
		{
			if (dictMetadata == null)
			{
				return null;
			}
			try
			{
				obs = doc.getStreamManager().getOutputByteStreamClearTemp(ByteWriterFactory.Fixed.GROWABLE, 1024L);
				os = obs.toOutputStream();
				dictMetadata.exportXMP(os);
				ibs = obs.closeAndConvert();
				// After closeAndConvert the output stream belongs to the converted input, so it is
				// set to null to keep the finally block from closing it again.
				obs = null;
				if ((ibs == null) || (ibs.length() == 0L))
				{
					return null;
				}
				metaStream = ibs.toInputStream();

				return metaStream;
			}
			finally
			{
				if (obs != null)
				{
					obs.close();
				}
				// The OutputStream view is closed separately from obs, including on the success
				// path where obs has already been set to null.
				if (os != null)
				{
					os.close();
				}
				if (ibs != null)
				{
					ibs.close();
				}
			}
		}
		catch (IOException e)
		{
			throw new PDFIOException(e);
		}
	}

    /**
	 * Helper to get a metadata input stream associated with a specified
	 * CosDictionary
	 * 
	 * @return InputStream
	 *            the exported XMP of this dictionary, or null if there is none
	 * @throws PDFInvalidXMLException
	 * @throws PDFInvalidDocumentException
	 * @throws PDFUnableToCompleteOperationException
	 * @throws PDFSecurityException 
	 */
    static InputStream dictionaryMetadataStream(PDFCosDictionary cosDict)
		throws PDFInvalidXMLException, PDFInvalidDocumentException, 
		       PDFIOException, PDFSecurityException,
			PDFUnableToCompleteOperationException, PDFInvalidParameterException
	{
		// Exports through the XMP service like documentMetadataStream, but for a single
		// dictionary, using that dictionary's owning document for the temporary stream.
		PDFDictionaryMetadata dictMetadata = XMPService.getPDFDictionaryMetadata (cosDict, null);
		return exportXmpStream(dictMetadata, cosDict.getPDFDocument());
    }
}
