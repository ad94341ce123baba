package com.adobe.pdfjt.xml;

import java.io.IOException;

import javax.xml.transform.Source;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * SAX filter that inserts the supplied resource based on the supplied XML search
 * path and search mode flags.  The content of the requested resource is inserted once into the
 * XML event stream at the first location in the search path specified by the mode flags.
 * Not thread-safe.
 */
public class XMLInserter extends XMLFinder {
    public XMLInserter(XMLSearchPath searchPath, boolean strict,
        Source source) {
        super(searchPath, strict);

        this.source = source;
    }

    public XMLInserter(XMLReader parent, XMLSearchPath searchPath,
        boolean strict, Source source) {
        super(parent, searchPath, strict);

        this.source = source;
    }

    /**
     * found() runs at each position the flags allow, but inserted limits the source to one
     * insertion per instance, and inserted is never cleared. Always returns -1.
     */
    @Override
    protected int found(String namespaceUri, String elementName,
        int foundType) throws SAXException {
        try {
            if (!inserted) {
                XMLUtils.insertXML(source, getContentHandler());
                inserted = true;
            }
            return COPYING_NO_CHANGE;
        }
        catch (IOException e) {
            // Wraps IOException so it can leave through the SAX callback.
            throw new SAXException(e);
        }
    }

    private boolean inserted = false;

    /* Source to be inserted. */
    private Source source;
}
