/*
 * Writes XPDF XML as SAX events to a wrapped ContentHandler, placing every element in one
 * namespace bound to the default prefix. startDocument opens that mapping and endDocument closes
 * it, so element calls belong between the two. Qualified names equal local names, so no prefix
 * appears in the output. Character data is filtered so that only characters allowed in XML reach
 * the output.
 */
package com.adobe.pdfjt.xpdf.impl;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XPDFContentHandler
{
    private ContentHandler ch;
    private static final Attributes EMPTY_ATTS = new AttributesImpl();
    protected final String namespace;
    /**
     * Written as the root's version attribute when not null; the two-argument constructor leaves
     * it null.
     */
    protected final String schemaVersion;
    
    public XPDFContentHandler(ContentHandler ch, String namespace)
    {
        this.ch = ch;
        this.namespace = namespace;
        this.schemaVersion = null;  // not applicable
}

    public XPDFContentHandler(ContentHandler ch, String namespace, String version)
    {
        this.ch = ch;
        this.namespace = namespace;
        this.schemaVersion = version;
}

    public ContentHandler getContentHandler()
    {
        return this.ch;
    }
    
    public void startDocument()
        throws SAXException
    {
        this.ch.startDocument();
        this.ch.startPrefixMapping("", this.namespace);
    }
    
    public void endDocument()
        throws SAXException
    {
        this.ch.endPrefixMapping("");
        this.ch.endDocument();
    }
    
    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
    {
        this.ch.startPrefixMapping(prefix, uri);
    }
    
    public void endPrefixMapping(String prefix)
        throws SAXException
    {
        this.ch.endPrefixMapping(prefix);
    }

    /**
     * The xmlns attribute is added only when writeDefaultNamespace is true; otherwise the root
     * relies on the prefix mapping alone.
     */
    public void startRootElement(String local_name, boolean writeDefaultNamespace)
        throws SAXException
    {
        AttributesImpl atts = new AttributesImpl();
        if (writeDefaultNamespace) {
            atts.addAttribute("", "", "xmlns", "CDATA", this.namespace);
            if (schemaVersion != null) {
                atts.addAttribute("", "", "version", "CDATA", schemaVersion);
            }
        }
        startElement(local_name, atts);
    }

    /**
     * A null name writes nothing, and endElement does the same, so a paired start and end with
     * null are skipped.
     */
    public void startElement(String local_name)
        throws SAXException
    {
        if (local_name != null)
            startElement(local_name, EMPTY_ATTS);
    }
    
    public void startElement(String local_name, Attributes atts)
        throws SAXException
    {
        this.ch.startElement(this.namespace, local_name, local_name, atts);
    }

    public void characters(String s)
        throws SAXException
    {
        char[] ch = s.toCharArray();
        characters(ch, 0, ch.length);
    }
    
    /**
     * Splits the input into runs of allowed characters (tab, line feed, carriage return and 0x20
     * through 0xFFFD) and forwards each run, dropping every other character one at a time.
     * Example: "a", 0x01, 0x02, "bc" forwards "a" at offset 0 with length 1, skips both control
     * characters, then forwards "bc". Empty input forwards nothing.
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        while (length > 0)
        {
            int chunk_start = start;
            while (length > 0)
            {
                if (!(ch[start] == 0x9 || ch[start] == 0xA || ch[start] == 0xD || (0x20 <= ch[start] && ch[start] <= 0xFFFD)))
                {
                    break;
                }
                ++start;
                --length;
            }
            if (start != chunk_start)
            {
                this.ch.characters(ch, chunk_start, start - chunk_start);
            }
            // Steps over the disallowed character that ended the inner loop.
            if (length != 0)
            {
                ++start;
                --length;
            }
        }
    }
    
    public void endElement(String local_name)
        throws SAXException
    {
        if (local_name != null)
            this.ch.endElement(this.namespace, local_name, local_name);
    }

    public void element(String local_name)
        throws SAXException
    {
        element(local_name, EMPTY_ATTS);
    }

    /**
     * Writes an empty element as an immediate start and end pair.
     */
    public void element(String local_name, Attributes atts)
        throws SAXException
    {
        startElement(local_name, atts);
        endElement(local_name);
    }
}
