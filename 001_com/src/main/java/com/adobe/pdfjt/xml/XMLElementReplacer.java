package com.adobe.pdfjt.xml;

import java.io.IOException;

import javax.xml.transform.Source;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * XMLFilter that replaces an specified element with the contents of
 * a specified resource.  Clients can specify whether the replacement should be
 * done on the start or end tag of the desired element.  Clients can also
 * specify whether to perform the replacement if the desired element doesn't appear
 * in the document.
 * Not thread-safe.
 */
public class XMLElementReplacer extends ConditionalXMLFilter {
    /**
     * Same as the constructor below, but chained to the given parent reader.
     */
    public XMLElementReplacer(XMLReader parent,
        XMLElement element, Source source,
        boolean matchOnEnd, boolean replaceAtRoot) {
        super(parent, true);

        this.element = element;
        this.matchOnEnd = matchOnEnd;
        this.replaceAtRoot = replaceAtRoot;
        this.source = source;
    }

    /**
     * Constructor.
     *
     * @param element   element to be replaced
     * @param source    source to be inserted
     * @param matchOnEnd true if clients want to perform insertion on end tag of
     *                  element, or false if insertion should be done on start tag
     * @param replaceAtRoot true if source should also be inserted before the root
     *                  element closes when the element was not replaced.
     */
    public XMLElementReplacer(XMLElement element, Source source,
        boolean matchOnEnd, boolean replaceAtRoot) {
        super(true);

        this.element = element;
        this.matchOnEnd = matchOnEnd;
        this.replaceAtRoot = replaceAtRoot;
        this.source = source;
    }

    /**
     * Wraps IOException in SAXException so the failure can leave through the SAX callback
     * signatures.
     */
    private void insertSource() throws SAXException {
        try {
            XMLUtils.insertXML(source, getContentHandler());
        }
        catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    protected int preElementStart(String namespaceUri,
        String elementName) throws SAXException {
        // Once a replacement is under way or done, no later element starts another one, so only
        // the first match is replaced.
        if (replaced || replacing) {
            return COPYING_NO_CHANGE;
        }
        else {
            // In end-tag mode the match is started in postElementStart instead.
            if (matchOnEnd) {
                return COPYING_NO_CHANGE;
            }
            if (element.matches(namespaceUri, elementName)) {
                // The closing event must come at this same depth, so a nested element with the
                // same name cannot end the replacement early.
                replaceDepth = xmlTreeDepth;
                replacing = true;
                return COPYING_OFF;
            }
            return COPYING_NO_CHANGE;
        }
    }

    @Override
    protected int postElementEnd(String namespaceUri,
        String elementName) throws SAXException {
        if (replaced) {
            return COPYING_NO_CHANGE;
        }
        if (matchOnEnd) {
            return COPYING_NO_CHANGE;
        }
        // Start-tag mode: the source is inserted at the post-end event of the element matched in
        // preElementStart.
        if (xmlTreeDepth == replaceDepth && replacing && element.matches(namespaceUri, elementName)) {
            insertSource();
            replaced = true;
            succeeded = true;
            replacing = false;
            return COPYING_ON;
        }
        return COPYING_NO_CHANGE;
    }

    @Override
    protected int postElementStart(String namespaceUri, String elementName) throws SAXException {
        if (replaced || replacing) {
            return COPYING_NO_CHANGE;
        }
        else {
            if (!matchOnEnd) {
                return COPYING_NO_CHANGE;
            }
            if (element.matches(namespaceUri, elementName)) {
                replaceDepth = xmlTreeDepth;
                replacing = true;
                return COPYING_OFF;
            }
            return COPYING_NO_CHANGE;
        }
    }

    @Override
    protected int preElementEnd(String namespaceUri,
        String elementName) throws SAXException {
        if (replaced) {
            return COPYING_NO_CHANGE;
        }

        // Depth 1 is the root closing. This check runs before the matchOnEnd test, so the root
        // fallback applies in both modes.
        if (xmlTreeDepth == 1 && !replaced && replaceAtRoot) {
            insertSource();
            replaced = true;
            succeeded = true;
            return COPYING_NO_CHANGE;
        }
        if (!matchOnEnd) {
            return COPYING_NO_CHANGE;
        }
        if (xmlTreeDepth == replaceDepth && replacing && element.matches(namespaceUri, elementName)) {
            insertSource();
            replaced = true;
            succeeded = true;
            replacing = false;
            return COPYING_ON;
        }
        return COPYING_NO_CHANGE;
    }

    private XMLElement element;
    private Source source;
    private boolean matchOnEnd;
    private boolean replaceAtRoot;
    /**
     * replaced is never cleared, so one instance replaces at most one element.
     */
    boolean replaced;
    boolean replacing;
    int replaceDepth;
}
