package com.adobe.pdfjt.services.pdfa2;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.services.pdfa2.processor.SchemaCollector;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Collects external XMP schemas supplied by the user, keyed by name, for use during PDF/A validation and conversion.
 */
public class PDFA2ExternalSchemas
{
    @Deprecated
    private Map<String, PDFA2XMPSchema> schemas = new HashMap<String, PDFA2XMPSchema>();

    /**
     * Parses the schemas contained in the given XMP stream and adds them to the collection.
     * 
     * @param  schema  A stream containing XMP schema definitions.
     * 
     * @throws PDFConfigurationException Thrown if unable to configure the XML SAX Parser.
     * 
     * @throws PDFInvalidXMLException Thrown if the XMP contained in the InputStream is invalid.
     */
    public void addExternalSchema(final InputStream schema)
        throws PDFConfigurationException, PDFInvalidXMLException
    {
        // Schemas are parsed in full before anything is added. A parse failure therefore leaves
        // the collection unchanged.
        final Map<String, PDFA2XMPSchema> schemas = parseSchemas(schema, false);

        // A schema whose key is already present replaces the earlier entry.
        this.schemas.putAll(schemas);
    }

    private Map<String, PDFA2XMPSchema> parseSchemas(final InputStream schema, final boolean recovered)
        throws PDFConfigurationException, PDFInvalidXMLException
    {
        final SchemaCollector collector;
        try
        {
            collector = new SchemaCollector();
            // The transform output goes to a null result and is discarded. Only what the collector
            // gathered during parsing is kept.
            XMLUtils.transformToXML(XMLUtils.createSource(new InputSource(schema), collector, false, true),
                    XMLUtils.createNullResult(), true);
        }
        catch (final SAXException saxe)
        {
            // A SAXException here is reported as a configuration problem, not as bad XMP.
            throw new PDFConfigurationException("Unable to set namespace features on XML Reader.", saxe);
        }
        catch (final TransformerException te)
        {
            throw new PDFInvalidXMLException("Supplied XMP Schema was invalid.", te);
        }

        return collector.getSchemas();
    }

    public Map<String, PDFA2XMPSchema> getSchemas()
    {
        // This is a read-only view. Schemas added later appear through a map already returned.
        return Collections.unmodifiableMap(schemas);
    }
}
