/*
 * Rewrites XMP metadata while XMLFinder copies it, inserting the given PDF/A extension schemas as
 * rdf:li entries. In the default mode the search path matches the rdf:RDF element. Just before
 * that element closes, a new rdf:Description is emitted, holding the extension schemas element and
 * an rdf:Bag of the schemas. In extension-schema mode the path matches an existing rdf:Bag under
 * the extension schemas element. The schemas are written right after that bag opens, and copying
 * of its old content is switched off until just before it closes. In either mode the schemas are
 * written at most once per finder.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema;
import com.adobe.pdfjt.xml.XMLElement;
import com.adobe.pdfjt.xml.XMLFinder;
import com.adobe.pdfjt.xml.XMLUtils;

import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.NamespaceSupport;

class XmpSchemaFinder extends XMLFinder
{
    /**
     * Matches an rdf:Bag inside the extension schemas element of an rdf:Description under rdf:RDF,
     * at any depth.
     */
    private static final XMLSearchPath searchPathWithDescriptions = new XMLSearchPath(6,
            new XMLElement[] { XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                               SchemaCollector.RDF_RDF,
                               SchemaCollector.RDF_DESCRIPTION,
                               SchemaCollector.PDFA_EXTENSION_SCHEMAS,
                               SchemaCollector.RDF_BAG
            });

    /**
     * Matches rdf:RDF at any depth and reports it just before its closing tag.
     */
    private static final XMLSearchPath searchPathRdf = new XMLSearchPath(XMLSearchPath.FIND_BEFORE_CLOSE,
            new XMLElement[] { XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                               SchemaCollector.RDF_RDF
            });

    private Set<PDFAXMPSchema> schemas;
    private boolean extensionSchemaMode = false;
    private boolean schemasWritten = false;
    /**
     * Set while an existing bag's content is being suppressed, so that only the matching close
     * turns copying back on.
     */
    private boolean extensionSchemaOpen = false;

    public XmpSchemaFinder(Set<PDFAXMPSchema> schemas, boolean extensionSchemaMode)
    {
        super(extensionSchemaMode ? searchPathWithDescriptions : searchPathRdf, true, true);
        this.schemas = schemas;
        this.extensionSchemaMode = extensionSchemaMode;
    }

    @Override
    protected int found(String kind, String data, int elementHandle)
    throws SAXException
    {
        if (extensionSchemaMode)
                    { return handleElement(elementHandle); }
        else
                    { return writeSchemas(); }
    }

    private int writeSchemas()
    throws SAXException
    {
        // An empty schema set still produces the description, extension schemas and bag wrappers,
        // just with no entries.
        if (!schemasWritten)
        {
            declareRdfPrefix();
            ContentHandler ch = getContentHandler();

            startDescriptionElements(ch, getNamespaceSupport());

            writeSchemaList(ch, getNamespaceSupport(), schemas);

            endDescriptionElements(ch, getNamespaceSupport());

            schemasWritten = true;
        }
        return COPYING_NO_CHANGE;
    }

    private int handleElement(int elementHandle)
    throws SAXException
    {
        if (elementHandle == XMLSearchPath.FIND_AFTER_OPEN)
        {
            if (!schemasWritten)
            {
                declareRdfPrefix();

                writeSchemaList(getContentHandler(), getNamespaceSupport(), schemas);
                schemasWritten = true;
                extensionSchemaOpen = true;
            }

            return COPYING_OFF;
        }
        else if (elementHandle == XMLSearchPath.FIND_BEFORE_CLOSE)
        {
            if (extensionSchemaOpen)
            {
                extensionSchemaOpen = false;
                return COPYING_ON;
            }
        }

        return COPYING_NO_CHANGE;
    }

    /**
     * Declared before anything is written so that the rdf prefix used in element and attribute
     * names resolves.
     */
    private void declareRdfPrefix()
    {
        getNamespaceSupport().declarePrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
    }

    private void startDescriptionElements(ContentHandler ch, NamespaceSupport namespaceSupport)
    throws SAXException
    {
        SchemaCollector.RDF_DESCRIPTION.startElement(ch, namespaceSupport);
        SchemaCollector.PDFA_EXTENSION_SCHEMAS.startElement(ch, namespaceSupport);
        SchemaCollector.RDF_BAG.startElement(ch, namespaceSupport);
    }

    private void endDescriptionElements(ContentHandler ch, NamespaceSupport namespaceSupport)
    throws SAXException
    {
        // Closes the elements in the reverse order of startDescriptionElements so they stay
        // properly nested.
        SchemaCollector.RDF_BAG.endElement(ch, namespaceSupport);
        SchemaCollector.PDFA_EXTENSION_SCHEMAS.endElement(ch, namespaceSupport);
        SchemaCollector.RDF_DESCRIPTION.endElement(ch, namespaceSupport);
    }

    private void writeSchemaList(ContentHandler ch, NamespaceSupport namespaceSupport,
                                 Set<PDFAXMPSchema> schemas)
    throws SAXException
    {
        // Every rdf:li shares one attribute object, with rdf:parseType set to Resource; its
        // qualified name is resolved against the current namespace declarations.
        AttributesImpl attributes = new AttributesImpl();
        attributes.addAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType",
                                XMLUtils.getQualifiedName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType", namespaceSupport),
                                "CDATA", "Resource");
        for (PDFAXMPSchema schema : schemas)
        {
            SchemaCollector.RDF_LI.startElement(ch, namespaceSupport, attributes);
            schema.writeXML(ch, namespaceSupport);
            SchemaCollector.RDF_LI.endElement(ch, namespaceSupport);
        }
    }

}
