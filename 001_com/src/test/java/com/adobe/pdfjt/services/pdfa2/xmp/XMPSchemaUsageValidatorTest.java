/*
 * Runs the schema usage validator as a SAX filter over small RDF snippets and checks which
 * undefined properties it reports. A namespace-aware parser feeds the filter. The filter matches
 * properties against a schema map and records errors in a collector keyed by qualified property
 * name.
 */
package com.adobe.pdfjt.services.pdfa2.xmp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.options.PropertyOptions;
import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema;
import com.adobe.pdfjt.services.pdfa2.error.PDFA2XMPErrorCollector;
import com.adobe.pdfjt.xml.XMLElement;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class XMPSchemaUsageValidatorTest
{
    private static final String XMP_NS = "http://ns.adobe.com/xap/1.0/";

    /**
     * Only xmp:CreatorTool is defined, typed AgentName, so any other property in the xmp namespace
     * is undefined and must be reported.
     */
    private static PDFA2XMPErrorCollector validate(String description) throws Exception
    {
        Map<String, PDFA2XMPSchema> schemas = new HashMap<String, PDFA2XMPSchema>();
        PDFA2XMPSchema schema = new PDFA2XMPSchema(XMP_NS, "xmp");
        schema.addProperty(new PDFA2XMPSchema.PDFA2XMPProperty("CreatorTool", "AgentName",
            PDFA2XMPSchema.PDFA2XMPProperty.Category.INTERNAL, "tool"));
        // The map is keyed by namespace URI, the same value a namespace-aware parser reports for
        // the xmp prefix.
        schemas.put(XMP_NS, schema);

        PDFA2XMPErrorCollector collector = new PDFA2XMPErrorCollector();
        XMPSchemaUsageValidator validator = new XMPSchemaUsageValidator(schemas, XMPMetaFactory.create(),
            new HashMap<XMLElement, PropertyOptions>(), collector);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness the parser would supply no URIs, and the filter could not
        // match properties to the schema.
        factory.setNamespaceAware(true);
        // setParent gives the filter the reader that does the actual parsing; it must be set
        // before parse is called.
        validator.setParent(factory.newSAXParser().getXMLReader());
        // The snippet is wrapped in an rdf:RDF element that declares the rdf, xmp and
        // pdfaExtension prefixes the tests use.
        validator.parse(new InputSource(new StringReader(
            "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:xmp=\"" + XMP_NS + "\""
                + " xmlns:pdfaExtension=\"http://www.aiim.org/pdfa/ns/extension/\">" + description + "</rdf:RDF>")));
        return collector;
    }

    @Test
    void checksEveryAttributeProperty() throws Exception
    {
        // The unknown attribute follows a defined one, so checking must go past the first
        // attribute property.
        PDFA2XMPErrorCollector collector = validate(
            "<rdf:Description rdf:about=\"\" xmp:CreatorTool=\"Tool\" xmp:Unknown=\"x\"/>");

        assertTrue(collector.getErrorMap().containsKey("xmp:Unknown"));
    }

    @Test
    void checksAttributePropertiesAfterFurtherElements() throws Exception
    {
        // The description's attribute must still be checked even though a pdfaExtension child
        // element follows the start tag.
        PDFA2XMPErrorCollector collector = validate(
            "<rdf:Description rdf:about=\"\" xmp:Unknown=\"x\">"
                + "<pdfaExtension:schemas><rdf:Bag/></pdfaExtension:schemas></rdf:Description>");

        assertTrue(collector.getErrorMap().containsKey("xmp:Unknown"));
    }
}
