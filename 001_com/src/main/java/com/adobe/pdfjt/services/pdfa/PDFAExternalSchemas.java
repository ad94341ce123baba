/*
 * Holds XMP schema definitions read from caller-supplied XML streams. Each stream is parsed by a
 * SchemaCollector, and the schemas it finds are merged into one map that callers read through a
 * read-only view.
 */
package com.adobe.pdfjt.services.pdfa;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.services.pdfa.processor.SchemaCollector;
import com.adobe.pdfjt.xml.XMLUtils;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PDFAExternalSchemas
{
    /** Map of collected schemas. **/
    @Deprecated
    private Map<String, PDFAXMPSchema> schemas = new HashMap<String, PDFAXMPSchema>();

    public void addExternalSchema(InputStream is)
            throws PDFConfigurationException, PDFInvalidXMLException
    {
        // A schema whose key is already present replaces the earlier entry, because putAll
        // overwrites it.
        Map<String, PDFAXMPSchema> schemas = collectSchemas(is, false);
        this.schemas.putAll(schemas);
    }

    private Map<String, PDFAXMPSchema> collectSchemas(InputStream is,
            boolean acceptSchemaWrapper)
            throws PDFConfigurationException, PDFInvalidXMLException
    {
        SchemaCollector processor;

        try
        {
            processor = new SchemaCollector();
            // The collector is wired into the source, and transforming into a null result drives
            // the parse so the collector receives the document while the output itself is dropped.
            Source doc = XMLUtils.createSource(
                    new InputSource(is), processor, false, true);
            XMLUtils.transformToXML(doc, XMLUtils.createNullResult(), true);
        }
        catch (SAXException se)
        {
            // A SAX failure here comes from setting up the reader, so it is reported as a
            // configuration error rather than as bad XML.
            throw new PDFConfigurationException("Unable to set namespace features on XML Reader.", se);
        }
        catch (TransformerException te)
        {
            throw new PDFInvalidXMLException("Supplied XMP Schema was invalid.", te);
        }
        return processor.getSchemas();
    }

    /**
     * Returns a map of all of the schemas contained in this collection of
     * external schemas.
     *
     * @return a map of all of the schema contained in this collection of
     * external schemas.
     */
    public Map<String, PDFAXMPSchema> getSchemas()
    {
        // The view reflects later additions but rejects changes made through it.
        return Collections.unmodifiableMap(this.schemas);
    }

}
