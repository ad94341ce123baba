/*
 * A SAX filter that passes an XMP packet's events through unchanged, except that it emits one
 * pdfaExtension:schemas rdf:Bag built from the given schemas. It copies namespace declarations
 * into a NamespaceSupport, one context per element, so the generated elements can reuse prefixes
 * that are already in scope. With replaceExisting set, it forwards the first schemas container it
 * meets, writes the bag right after that start tag, and drops the container's old content up to
 * its end tag. Otherwise, or when no container appears, it writes a whole rdf:Description just
 * before rdf:RDF closes. The written flag keeps the bag to a single copy.
 */
package com.adobe.pdfjt.services.pdfa.processor;

import com.adobe.pdfjt.services.pdfa.PDFAXMPSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.NamespaceSupport;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Writes the PDF/A extension schema descriptions (pdfaExtension:schemas) into an XMP
 * packet passing through. When the packet already has such a container, its
 * content is replaced by the given schemas; otherwise a new rdf:Description holding
 * them is added at the end of rdf:RDF. Everything else passes unchanged.
 */
class NamespaceFilter extends XMLFilterImpl
{
    /**
     * Prefix and namespace pairs for the extension vocabulary: all are declared on a generated
     * rdf:Description, or each is declared before the bag when its namespace has no prefix in
     * scope yet.
     */
    private static final String[][] PREFIXES = {
        {"pdfaExtension", SchemaCollector.PDFA_EXTENSION_URI},
        {"pdfaSchema", SchemaCollector.PDFA_SCHEMA_URI},
        {"pdfaProperty", SchemaCollector.PDFA_SCHEMA_PROPERTY_URI},
        {"pdfaType", SchemaCollector.PDFA_SCHEMA_TYPE_URI},
        {"pdfaField", SchemaCollector.PDFA_SCHEMA_FIELD_URI},
    };

    private final Set<PDFAXMPSchema> schemas;
    private final boolean replaceExisting;
    private final NamespaceSupport nsSupport = new NamespaceSupport();
    /**
     * Set when startPrefixMapping has already pushed the context for the element about to start,
     * since SAX reports an element's mappings before its startElement; startElement then reuses
     * that context instead of pushing a second one.
     */
    private boolean contextPending = false;
    /** Depth inside the existing schemas container whose content is skipped; 0 outside. */
    private int skipDepth = 0;
    /**
     * True once the bag has been emitted, either inside an existing container or in a new
     * description; it stops any second copy.
     */
    private boolean written = false;

    /**
     * @param schemas the schemas to describe
     * @param replaceExisting whether the packet has a schemas container to replace
     */
    NamespaceFilter(Set<PDFAXMPSchema> schemas, boolean replaceExisting)
    {
        this.schemas = schemas;
        this.replaceExisting = replaceExisting;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
        if (!contextPending)
        {
            nsSupport.pushContext();
            contextPending = true;
        }
        nsSupport.declarePrefix(prefix, uri);
        // Mappings inside skipped content are still tracked so that pushes and pops stay paired,
        // but they are not forwarded because their elements are dropped.
        if (skipDepth == 0)
            super.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException
    {
        if (skipDepth == 0)
            super.endPrefixMapping(prefix);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        // Every element owns exactly one context, popped in endElement, whether or not it declared
        // prefixes.
        if (!contextPending)
            nsSupport.pushContext();
        contextPending = false;
        // Nested elements inside the skipped container only deepen the counter: the container's
        // start sets 1, an old rdf:Bag makes it 2, and its rdf:li makes it 3.
        if (skipDepth > 0)
        {
            skipDepth++;
            return;
        }
        super.startElement(uri, localName, qName, atts);
        // The container's start tag is forwarded first, so the new bag becomes its first child and
        // the original children that follow are skipped.
        if (replaceExisting && !written && SchemaCollector.PDFA_EXTENSION_SCHEMAS.matches(uri, localName))
        {
            writeBag();
            written = true;
            skipDepth = 1;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // A depth above 1 means an element inside the skipped content is closing; it is dropped,
        // but its context is still popped.
        if (skipDepth > 1)
        {
            skipDepth--;
            nsSupport.popContext();
            return;
        }
        // Reaching here at depth 1 means the container's own end tag, which ends skipping and is
        // forwarded like any other element.
        skipDepth = 0;
        // If nothing has been written yet, the new description becomes the last child of rdf:RDF,
        // placed before its end tag is passed on.
        if (!written && SchemaCollector.RDF_RDF.matches(uri, localName))
        {
            writeDescription();
            written = true;
        }
        super.endElement(uri, localName, qName);
        nsSupport.popContext();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Text is dropped whenever skipping is active, including whitespace directly inside the
        // container.
        if (skipDepth == 0)
            super.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
    {
        if (skipDepth == 0)
            super.ignorableWhitespace(ch, start, length);
    }

    /**
     * A new rdf:Description with the extension namespaces declared on it.
     */
    private void writeDescription() throws SAXException
    {
        nsSupport.pushContext();
        // The rdf prefix is declared only when the rdf namespace has no prefix in scope, and the
        // flag sends the matching endPrefixMapping only in that case.
        boolean declareRdf = nsSupport.getPrefix(SchemaCollector.RDF_URI) == null;
        if (declareRdf)
        {
            nsSupport.declarePrefix("rdf", SchemaCollector.RDF_URI);
            super.startPrefixMapping("rdf", SchemaCollector.RDF_URI);
        }
        for (String[] p : PREFIXES)
        {
            nsSupport.declarePrefix(p[0], p[1]);
            super.startPrefixMapping(p[0], p[1]);
        }
        AttributesImpl about = new AttributesImpl();
        // An empty rdf:about, qualified with whatever prefix rdf is bound to at this point.
        about.addAttribute(SchemaCollector.RDF_URI, "about", qualified(SchemaCollector.RDF_URI, "about"), "CDATA", "");
        SchemaCollector.RDF_DESCRIPTION.startElement(getContentHandler(), nsSupport, about);
        SchemaCollector.PDFA_EXTENSION_SCHEMAS.startElement(getContentHandler(), nsSupport);
        writeBag();
        SchemaCollector.PDFA_EXTENSION_SCHEMAS.endElement(getContentHandler(), nsSupport);
        SchemaCollector.RDF_DESCRIPTION.endElement(getContentHandler(), nsSupport);
        // Mappings are ended after the description closes, matching SAX's order of end tag before
        // endPrefixMapping.
        for (String[] p : PREFIXES)
        {
            super.endPrefixMapping(p[0]);
        }
        if (declareRdf)
        {
            super.endPrefixMapping("rdf");
        }
        nsSupport.popContext();
    }

    /**
     * The rdf:Bag with one structured rdf:li per schema.
     */
    private void writeBag() throws SAXException
    {
        nsSupport.pushContext();
        List<String> declared = new ArrayList<String>();
        for (String[] p : PREFIXES)
        {
            // Only namespaces with no prefix in scope are declared, so inside a description from
            // writeDescription none are declared again; the list records which ones to end
            // afterwards.
            if (nsSupport.getPrefix(p[1]) == null)
            {
                nsSupport.declarePrefix(p[0], p[1]);
                super.startPrefixMapping(p[0], p[1]);
                declared.add(p[0]);
            }
        }
        SchemaCollector.RDF_BAG.startElement(getContentHandler(), nsSupport);
        AttributesImpl resource = new AttributesImpl();
        // One attributes object serves every rdf:li, each marked parseType Resource so the
        // schema's fields form one structured value.
        resource.addAttribute(SchemaCollector.RDF_URI, "parseType", qualified(SchemaCollector.RDF_URI, "parseType"), "CDATA", "Resource");
        // An empty set gives an empty rdf:Bag.
        for (PDFAXMPSchema schema : schemas)
        {
            SchemaCollector.RDF_LI.startElement(getContentHandler(), nsSupport, resource);
            schema.writeXML(getContentHandler(), nsSupport);
            SchemaCollector.RDF_LI.endElement(getContentHandler(), nsSupport);
        }
        SchemaCollector.RDF_BAG.endElement(getContentHandler(), nsSupport);
        for (String prefix : declared)
        {
            super.endPrefixMapping(prefix);
        }
        nsSupport.popContext();
    }

    private String qualified(String uri, String localName)
    {
        // When no prefix is bound to the namespace, the bare local name is returned.
        String prefix = nsSupport.getPrefix(uri);
        return (prefix == null) ? localName : prefix + ":" + localName;
    }
}
