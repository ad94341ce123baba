/*
 * Gathers what PDF/A validation needs from XMP metadata: the schemas embedded in the metadata, the
 * namespaces it uses, and a merged set of reference schemas. The predefined PDF/A schemas are
 * deserialized from class resources once, under a class lock, and shared by every instance. Each
 * constructor first runs initialize, which loads those schemas and creates the two SAX filters,
 * and then parses a metadata stream. Parsing drives the XML through both filters, records what
 * they collected, and builds the reference map from copies of the embedded and predefined schemas.
 * Invalid namespace usage is worked out from that state on the first request and then cached.
 */
package com.adobe.pdfjt.services.pdfa.processor;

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
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interchange.metadata.PDFMetadata;
import com.adobe.pdfjt.services.pdfa.PDFAInvalidNamespaceUsage;
import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema;
import com.adobe.pdfjt.services.xmp.Metadata;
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
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;

/**
 * An instance describes one parsed metadata stream. Its maps stay null until parseMetadata
 * succeeds.
 */
public final class XMPProcessor
{
    
    /**
     * These are relative resource names, so they resolve against this class's package. Each
     * resource holds one serialized PDFAXMPSchema.
     */
    private static final String[] schemaResources =
    {
        "schemas/AdobePDFSchema.pxs",
        "schemas/DublinCoreSchema.pxs",
        "schemas/EXIFSchema.pxs",
        "schemas/PDFAExtensionSchemaSchema.pxs",
        "schemas/PDFAIdentificationSchema.pxs",
        "schemas/PhotoshopSchema.pxs",
        "schemas/RDFSchema.pxs",
        "schemas/RDFSSchema.pxs",
        "schemas/TIFFSchema.pxs",
        "schemas/XMPBasicJobTicketSchema.pxs",
        "schemas/XMPBasicSchema.pxs",
        "schemas/XMPMediaManagementSchema.pxs",
        "schemas/XMPMetaSchema.pxs",
        "schemas/XMPPagedTextSchema.pxs",
        "schemas/XMPRightsManagementSchema.pxs"
    };    
    
    /**
     * Keyed by schema URI. It is null until the first successful load, and after that it is an
     * unmodifiable map shared by all instances.
     */
    private static Map<String, PDFAXMPSchema> predefinedSchemas;
    /**
     * This filter records namespace usage during parsing; parseMetadata reads it afterwards.
     */
    private XMLNamespaceUsageCollector namespaceCollector;
    /**
     * This filter collects schema definitions found in the metadata.
     */
    private SchemaCollector schemaCollector;
    private Map<String, PDFAXMPSchema> embeddedSchemas;
    private Map<String, PDFAXMPSchema> referenceSchemas;
    /**
     * Null when no metadata was parsed. collectInvalidNamespaceUsage relies on this to skip all
     * checks.
     */
    private Map<String, XMLNamespaceUsage> namespaceUsage;
    /**
     * Lazily computed cache that is never recomputed once set.
     */
    private Set<PDFAInvalidNamespaceUsage> invalidNamespaceUsage;
    
    /**
     * The schemas are loaded before the filters are created, so a load failure stops construction
     * before any parsing state exists.
     */
    private void initialize() throws PDFConfigurationException
    {
        try
        {
            loadSchemas();
        }
        catch (SAXException saxe)
        {
            throw new PDFConfigurationException("Unable to load schemas for PDF/A specification." , saxe);
        }
        catch (TransformerException te)
        {
            throw new PDFConfigurationException("Unable to load schemas for PDF/A specification." , te);
        }
        
        namespaceCollector =
            new XMLNamespaceUsageCollector();
        
        try
        {
            schemaCollector =
                new SchemaCollector();
        }
        catch (SAXException saxe)
        {
            throw new PDFConfigurationException("Unable to set namespace features on XML Reader.", saxe);
        }
    }
    
    /**
     * With allowMigration true, the metadata is re-exported through XMPService; otherwise the raw
     * catalog Metadata stream is read.
     */
    public XMPProcessor(PDFDocument pdfDoc, boolean allowMigration)
        throws PDFIOException, PDFSecurityException, PDFConfigurationException,
               PDFInvalidDocumentException, PDFInvalidXMLException,
               PDFInvalidParameterException, PDFUnableToCompleteOperationException
    {
        initialize();
        InputStream metadataStream = null;
        try
        {
            if (allowMigration == true)
            {
                metadataStream = exportXmpStream(pdfDoc);
            }
            else
            {
               metadataStream = getMetadataStream(pdfDoc); 
            }

            // A null stream, meaning no metadata, makes parseMetadata return false and leaves the
            // maps unset. The getters then return empty maps.
            parseMetadata(metadataStream);
        }
        finally
        {
            // This constructor opened the stream, so it closes it here even when parsing throws.
            if (metadataStream != null)
            {
                try
                {
                    metadataStream.close();
                }
                catch (IOException ioe)
                {
                    throw new PDFIOException("Error during stream close.", ioe);
                }
            }
        }
    }

    /**
     * The caller's stream is parsed but not closed here; the caller keeps ownership of it.
     */
    public XMPProcessor(InputStream metadata)
            throws PDFIOException, PDFSecurityException, PDFConfigurationException,
                   PDFInvalidDocumentException, PDFInvalidXMLException,
                   PDFInvalidParameterException, PDFUnableToCompleteOperationException
    {
        initialize();
        parseMetadata(metadata);
    }
    
    /** Load and Parse the PDF/A schemas. 
     * @throws TransformerException 
     * @throws SAXException */
    private void loadSchemas() throws PDFConfigurationException, SAXException, TransformerException
    {
        // Locking on the class makes concurrent first constructions load the schemas once. The
        // null check inside the lock turns every later call into a no-op.
        synchronized(XMPProcessor.class)
        {
            if (predefinedSchemas != null)
            {
                return;
            }
            
            // Schemas are loaded into a local map and published only after every resource has been
            // read. A failure therefore leaves predefinedSchemas null, and the next construction
            // tries again.
            Map<String, PDFAXMPSchema> pdfaSchemas = new HashMap<String, PDFAXMPSchema>();
            try
            {
                for (String resource : schemaResources)
                {
                    InputStream schemaStream =
                        this.getClass().getResourceAsStream(resource);
                    ObjectInputStream oin = new ObjectInputStream(schemaStream);
                    PDFAXMPSchema schema =
                        (PDFAXMPSchema) oin.readObject();
                    oin.close();
                    // If two resources declare the same URI, the later one replaces the earlier.
                    pdfaSchemas.put(schema.getURI(), schema);
                }
            }
            catch (IOException ioe)
            {
                throw new PDFConfigurationException("Bad configuration - unable to load predefine PDF/A XMP schemas.");
            }
            catch (ClassNotFoundException cnfe)
            {
                throw new PDFConfigurationException("Bad configuration - unable to load predefine PDF/A XMP schemas.", cnfe);
            }

            predefinedSchemas =
                 Collections.unmodifiableMap(pdfaSchemas);
        }
    }

    /**
     * The first call computes the set from the current parse results. Later calls return the same
     * set object.
     */
    public Set<PDFAInvalidNamespaceUsage> getInvalidNamespaceUsage()
    {
        if (invalidNamespaceUsage == null)
        {
            invalidNamespaceUsage = collectInvalidNamespaceUsage(); 
        }

        return invalidNamespaceUsage;
    }

    /**
     * Gets the schema definitions present in the XMP Metadata.
     * @return empty map is there are no schemas. 
     */
    public Map<String, PDFAXMPSchema> getEmbeddedSchemas()
    {
        // Without a successful parse, an empty map is created and stored, so later calls see that
        // same map.
        if (embeddedSchemas == null)
        {
            embeddedSchemas =
                new HashMap<String, PDFAXMPSchema>();
        }
        return embeddedSchemas;
    }

    /**
     * Get the "reference" schema list, which is appropriately formed 
     * union of the PDF/A predefines and the embedded schemas. 
     * @return empty Map if there are no schemas.
     */
    public Map<String, PDFAXMPSchema> getReferenceSchemas()
    {
        if (referenceSchemas == null)
        {
            referenceSchemas =
                new HashMap<String, PDFAXMPSchema>();                
        }
        return referenceSchemas;
    }

    
    /**
     * Merge the namespace usage with the available schema. Record any 
     * errors, returning the set of errors.
     * @return empty set if there are no internal errors.  
     */
    private Set<PDFAInvalidNamespaceUsage> collectInvalidNamespaceUsage()
    {
        Set<PDFAInvalidNamespaceUsage> invalidUsage =
            new HashSet<PDFAInvalidNamespaceUsage>();
        // Both namespaceUsage and embeddedSchemas are assigned together in parseMetadata, so this
        // check also protects the embeddedSchemas loop below.
        if (namespaceUsage == null)
        {
            return invalidUsage;
        }
        
        // Each used namespace starts as an invalid usage. Schemas that cover it are removed, first
        // the predefined ones and then the embedded ones, and each match records where the
        // definition was found.
        for (XMLNamespaceUsage usage : namespaceUsage.values())
        {
            PDFAInvalidNamespaceUsage pdfaUsage =
                new PDFAInvalidNamespaceUsage(usage);
            
            for (PDFAXMPSchema schema : predefinedSchemas.values())
            {
                if (pdfaUsage.removeSchema(schema))
                {
                    pdfaUsage.addNamespaceDefinitionLocation(
                        PDFAInvalidNamespaceUsage.DefinitionLocation.PDFA_SPECIFICATON);
                }
            }
            for (PDFAXMPSchema schema : embeddedSchemas.values())
            {
                if (pdfaUsage.removeSchema(schema))
                {
                    pdfaUsage.addNamespaceDefinitionLocation(
                        PDFAInvalidNamespaceUsage.DefinitionLocation.PDFA_SCHEMA);
                }
            }
            
            // A usage is reported only if some of its errors remain after both passes.
            if (pdfaUsage.areErrorsCleared() == false)
            {
                invalidUsage.add(pdfaUsage);
            }           
        }
        return invalidUsage;
    }

    /**
     * Perform the XMP Metadata parsing.
     * @throws PDFInvalidParameterException 
     * @throws PDFUnableToCompleteOperationException 
     * @throws PDFInvalidXMLException 
     * @throws PDFConfigurationException 
     */
    private boolean parseMetadata(InputStream metadata) throws PDFIOException, PDFSecurityException, PDFInvalidXMLException, PDFInvalidDocumentException, PDFUnableToCompleteOperationException, PDFInvalidParameterException, PDFConfigurationException
    {
        // With no metadata, false is returned and every parse-derived field stays null.
        if (metadata == null)
        {
            return false;
        }
        
        try
        {
            InputSource is = new InputSource(metadata);
            // The transform writes to a null result. It serves only to push SAX events through
            // schemaCollector and namespaceCollector, which gather data as a side effect.
            Source xmlDoc = XMLUtils.createSource(is,
                new XMLFilter[] {schemaCollector, namespaceCollector}, false);
            Result nullDest = XMLUtils.createNullResult();
            XMLUtils.transformToXML(xmlDoc, nullDest, false);

            namespaceUsage =
                namespaceCollector.getNamespaceUsage();
            embeddedSchemas =
                schemaCollector.getSchemas();
            
            // A new reference map is built on each parse, replacing any earlier one.
            referenceSchemas =
                new HashMap<String, PDFAXMPSchema>();
            
            for ( Entry<String, PDFAXMPSchema> entry :
                   embeddedSchemas.entrySet())
            {
                String uri = entry.getKey();
                PDFAXMPSchema referenceSchema = entry.getValue();
                // Copies are stored so that merging never alters the embedded schema or the shared
                // predefined one.
                PDFAXMPSchema newReferenceSchema =
                   new PDFAXMPSchema(referenceSchema);
                PDFAXMPSchema predefinedSchema =
                   predefinedSchemas.get(uri);
                if (predefinedSchema != null)
                {
                    // An embedded schema whose URI matches a predefined one absorbs the predefined
                    // definitions into its copy.
                    newReferenceSchema.mergeSchema(predefinedSchema);
                }
                referenceSchemas.put(uri, newReferenceSchema);
            }  
            
            // Predefined schemas not embedded are added as plain copies. For example, metadata
            // that embeds a predefined URI and one custom URI yields a merged copy for the first,
            // a copy of the custom schema, and a copy of every other predefined schema.
            for ( Entry<String, PDFAXMPSchema> entry :
                  predefinedSchemas.entrySet())
            {
                String uri = entry.getKey();
                PDFAXMPSchema predefinedSchema = referenceSchemas.get(uri);
                if (predefinedSchema == null)
                {
                    PDFAXMPSchema newPredefinedSchema =
                        new PDFAXMPSchema(
                            entry.getValue());
                    referenceSchemas.put(uri, newPredefinedSchema);
                }
            }
            
        }
        catch (SAXException e)
        {
            // A SAX failure here is reported as a configuration problem, while a transform failure
            // below is treated as invalid metadata XML.
            throw new PDFConfigurationException(e);
        }
        catch (TransformerException e)
        {
            throw new PDFInvalidXMLException("PDF metadata XML may be invalid.",
                e);
        }

        return true;
    }

    
    /** XMP Metadata handling 
     * @throws PDFInvalidDocumentException */
    static InputStream getMetadataStream(PDFDocument pdfDoc)
        throws PDFIOException, PDFInvalidDocumentException,
               PDFSecurityException
    {
        // requireCatalog is used to reach the catalog. A document without a Metadata entry gives
        // null.
        PDFMetadata metadata =
            pdfDoc.requireCatalog().getMetadata();
        if (metadata == null)
        {
            return null;
        }
        
        ByteArrayOutputStream baos = null;
        InputByteStream ibs = null;
        
        try
        {
            try
            {
                int metadataLength = 0;
                // The stream length is a long, but the buffer's initial capacity must be an int. A
                // length of 3,000,000,000 would be clamped to Integer.MAX_VALUE.
                if (metadata.getLength() > Integer.MAX_VALUE)
                {
                    metadataLength = Integer.MAX_VALUE;
                }
                else
                {
                    metadataLength = (int) metadata.getLength();
                }            
                
                baos =
                    new ByteArrayOutputStream(metadataLength);
                // The metadata bytes are copied into memory first, and the stream manager then
                // wraps them.
                metadata.getStreamData(baos);
                ibs =
                    pdfDoc.getStreamManager().getInputByteStream(
                        baos.toByteArray());
                // Empty metadata is treated the same as missing metadata.
                if ((ibs == null)|| (ibs.length() == 0))
                {
                    return null;
                }
                return ibs.toInputStream();
            }
            finally
            {
                // The nested finally makes sure baos.close runs even if ibs.close throws.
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
        catch (IOException ioe) 
        {
            // I/O errors from reading or closing are wrapped as PDFIOException.
            throw new PDFIOException(ioe);
        }
    }    
    
    /**
     * 
     * @param pdfDoc
     * @return null if there is no Metadata.
     * @throws PDFInvalidParameterException 
     * @throws PDFUnableToCompleteOperationException 
     * @throws PDFInvalidDocumentException 
     * @throws PDFInvalidXMLException 
     */
    static InputStream exportXmpStream(PDFDocument pdfDoc) 
        throws PDFIOException, PDFInvalidXMLException, PDFInvalidDocumentException, PDFSecurityException, PDFUnableToCompleteOperationException, PDFInvalidParameterException
    {
        OutputByteStream cosByteStream = null;
        OutputStream cosByteOStream = null;
        InputByteStream cosByteInputStream = null;
        InputByteStream rval = null;
        try
        {
            // XMPService produces the document's metadata model. Null means there is nothing to
            // export.
            Metadata metadata = XMPService.getDocumentMetadata(pdfDoc);
            if (metadata == null)
            {
                return null;
            }
            
            try
            {
                // The growable buffer starts at 1024 bytes and expands as exportXMP writes to it.
                cosByteStream = 
                    pdfDoc.getStreamManager().getOutputByteStreamClearTemp(
                        ByteWriterFactory.Fixed.GROWABLE,
                        1024);
                cosByteOStream =
                    cosByteStream.toOutputStream();
                
                metadata.exportXMP(cosByteOStream);

                // closeAndConvert ends writing and returns the bytes as an input stream.
                // cosByteStream is then set to null so the finally block does not close it a
                // second time.
                cosByteInputStream =
                    cosByteStream.closeAndConvert();
                cosByteStream =
                    null;
                // As with getMetadataStream, an empty export is returned as null.
                if ((cosByteInputStream == null) || 
                    (cosByteInputStream.length() == 0L))
                {
                    return null;
                }
                rval =
                    cosByteInputStream;
                return rval.toInputStream();
            }
            finally
            {
                // Whatever was opened is closed, whether the method returns normally or throws.
                if (cosByteStream != null)
                {
                    cosByteStream.close();
                }
                if (cosByteOStream != null)
                {
                    cosByteOStream.close();
                }
                if (cosByteInputStream != null)
                {
                    cosByteInputStream.close();
                }
            }
        } 
        catch (IOException ioe)
        {
            throw new PDFIOException(ioe);
        }
    }
}
