/*
 * Copies XMP metadata through an XMLFinder and inserts a set of PDF/A extension schema entries
 * into it. In bag mode, it matches the rdf:Bag under the extension-schemas property of an
 * rdf:Description, writes the schemas as rdf:li items once, and turns copying off until that bag
 * closes, so the bag's original contents are not copied. In the other mode, it matches rdf:RDF and
 * writes a complete rdf:Description holding the extension-schemas property and a new bag. The
 * written flag limits emission to once per finder instance.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.services.pdfa2.PDFA2XMPSchema;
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
    /** Search path to the rdf:Bag of the extension schemas */
    private static final XMLSearchPath bagSearchPath = new XMLSearchPath(
            6,
            new XMLElement[] {
                XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                SchemaCollector.RDF_RDF,
                SchemaCollector.RDF_DESCRIPTION,
                SchemaCollector.PDFA2_EXTENSION_SCHEMAS,
                SchemaCollector.RDF_BAG
            });

    /** Search path to rdf:RDF */
    private static final XMLSearchPath rdfSearchPath = new XMLSearchPath(
            XMLSearchPath.FIND_BEFORE_CLOSE,
            new XMLElement[] {
                XMLSearchPath.WILDCARD_ZERO_OR_MORE,
                SchemaCollector.RDF_RDF
            });

    /**
     * The schemas to emit; the set's iteration order fixes the order of the rdf:li items.
     */
    private Set<PDFA2XMPSchema> schemas;
    /**
     * Fixed by the constructor; it selects both the search path and the branch taken in found.
     */
    private boolean bagMode = false;
    /**
     * Becomes true after the first emission, and it is never reset.
     */
    private boolean written = false;
    /**
     * True only between writing into a matched bag and that bag's close, so a later close event
     * does not switch copying back on by mistake.
     */
    private boolean inBag = false;
    
     
    /**
     * Create a new XmpSchemaFinder
     * 
     * @param schemas the schema set to write in this finder
     * @param bagMode if false, we just use a simple rdf:RDF traversal, instead
     * of a more strict path traversal of the rdf:Description element
     */
    public XmpSchemaFinder(final Set<PDFA2XMPSchema>schemas, final 
                           boolean bagMode)
    {
        // The search path must be chosen before super() runs, hence the inline conditional on
        // bagMode.
        super(bagMode ? bagSearchPath : rdfSearchPath, true, true); 
        this.schemas = schemas; 
        this.bagMode = bagMode; 
    }

         
    /** {@inheritDoc} */
    @Override
    protected int found(final String namespaceURI,
                        final String localName,
                        final int ssc)
    throws SAXException
    {
        // ssc is the search state code passed by XMLFinder; only bag mode looks at it.
        if (bagMode) {
            return handleElement(ssc);
        }
        else {
            return writeSchemas();
        }
    }
    
    
    private int writeSchemas() throws SAXException
    {
        // The written guard makes a repeated match emit nothing.
        if (!written) {
            declareRdfPrefix();
            final ContentHandler ch = getContentHandler();
            startDescription(ch, getNamespaceSupport());
            writeSchemaList(ch, getNamespaceSupport(), schemas);
            endDescription(ch, getNamespaceSupport());
            written = true;
        }
        // Copying stays as it was, so the source document's own content passes through alongside
        // the inserted description.
        return COPYING_NO_CHANGE;
    }   
    
        
    private int handleElement(final int ssc) throws SAXException
    {
        // 2 says we are on entry to rdf:Bag, write the list once;
        // 4 tells us that processing of rdf:Bag has finished
        if (ssc == XMLSearchPath.FIND_AFTER_OPEN) {
            // Schemas are written only on the first bag opening, and copying is turned off on
            // every opening.
            if (!written) {
                declareRdfPrefix();
                writeSchemaList(getContentHandler(), getNamespaceSupport(),
                        schemas);
                written = true;
                inBag = true;
            }
            return COPYING_OFF;
        }
        else if (ssc == XMLSearchPath.FIND_BEFORE_CLOSE && inBag) {
            // Turning copying back on lets the rest of the document be copied again after the
            // skipped original bag items.
            inBag = false;
            return COPYING_ON;
        }
        return COPYING_NO_CHANGE;
    }
    
    private void declareRdfPrefix()
    {
        // Declaring the rdf prefix lets the qualified names of the emitted elements and the
        // parseType attribute be resolved through the namespace support.
        getNamespaceSupport().declarePrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");    
    }
    
    private void startDescription(final ContentHandler ch, 
                                  final NamespaceSupport ns) 
    throws SAXException
    {
        // Elements open from the outermost inward: description, extension-schemas property, then
        // bag.
        SchemaCollector.RDF_DESCRIPTION.startElement(ch, ns);
        SchemaCollector.PDFA2_EXTENSION_SCHEMAS.startElement(ch, ns);
        SchemaCollector.RDF_BAG.startElement(ch, ns);
    }
    
    
    private void endDescription(final ContentHandler ch, 
                                final NamespaceSupport ns) 
    throws SAXException
    {
        // These close in the reverse order of startDescription so the emitted elements nest
        // correctly.
        SchemaCollector.RDF_BAG.endElement(ch, ns);
        SchemaCollector.PDFA2_EXTENSION_SCHEMAS.endElement(ch, ns);
        SchemaCollector.RDF_DESCRIPTION.endElement(ch, ns);
    }
    
    
    private void writeSchemaList(final ContentHandler ch, 
                                 final NamespaceSupport ns,
                                 final Set<PDFA2XMPSchema> sch) 
    throws SAXException
    {
        // A single attribute set, rdf:parseType="Resource", is reused for every rdf:li item.
        final AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType", 
                XMLUtils.getQualifiedName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType", ns), 
                "CDATA", "Resource");
        // An empty set writes no items; in rdf mode the surrounding description and bag are still
        // emitted, empty.
        for (final PDFA2XMPSchema s : sch) {
            SchemaCollector.RDF_LI.startElement(ch, ns, atts);
            s.writeXML(ch, ns);
            SchemaCollector.RDF_LI.endElement(ch, ns);  
        }        
    }

}
