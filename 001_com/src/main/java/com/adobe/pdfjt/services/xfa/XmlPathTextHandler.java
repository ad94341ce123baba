package com.adobe.pdfjt.services.xfa;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** <p>
 * 
 * Custom SAX handler for getting the text of XML element of interest.
 * </p>
 * 
 *
 */
final class XmlPathTextHandler extends DefaultHandler
{
    /**
     * Names from the root to the target element, matched one level at a time against each
     * element's local name, ignoring case.
     */
    private ArrayList path;                // Expected Path from root element till element of interest.
    private int pathSize;               // Size of path.
    private int depth;                  // Current depth of tree.
    private String currentName;         // Current element name.
    private String targetValue;         // Element's text is expected to match this param's value.
    private boolean pathMatched;        // Element i.e. current path is found.
    private boolean valueMatched;       // Text of element and TargetValue are both same.
    private boolean finished;           // Can we stop parsing.
    StringBuilder text = null;          // Text of Element is captured in this.
    
    /**
     * 
     * @param path - element names from the root element to the element of interest
     * @param targetVal - value the element's text is compared with, may be null
     */
    XmlPathTextHandler(ArrayList path, String targetVal) {
        this.path = path;
        this.pathSize = this.path.size();
        this.depth = 0;
        this.pathMatched = false;
        this.valueMatched = false;
        // An empty path finishes at once, so nothing matches and no text is collected.
        this.finished = (this.depth >= this.pathSize);
        if (!this.finished) {
            this.currentName = (String) this.path.get(this.depth);
        }
        this.targetValue = targetVal;
    }

    /**
     * 
     * @return true if the element of interest was found
     */
    boolean isPathMatched() {
        return pathMatched;
    }

    /**
     * 
     * @return true if the element's text matched the target value
     */
    boolean isValueMatched() {
        return valueMatched;
    }

    /**
     * this method gets called when the parser parses the element's text,
     * it gets data of that element.
     * 
     * @param message
     * @param start
     * @param length
     * @exception SAXException
     */
    @Override
    public void characters(char[] message, int start, int length) throws SAXException {
        if (!pathMatched || finished) {
            return;
        }
        String value = new String(message, start, length);
        // Text can arrive in several calls, so the pieces are appended. Whitespace-only pieces are
        // dropped, while other pieces keep their spaces.
        if (!value.trim().equals("")) {
            text.append(value);
        }
    }

    /**
     * this method is called when the parser parses the start of an element
     * its tag name and its attributes are passed to the callee.
     * 
     * @param uri
     * @param localName
     * @param qName
     * @param attributes
     * @exception SAXException
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // localName is empty unless the SAX parser is namespace-aware, in which case no element
        // matches.
        if (finished || !localName.equalsIgnoreCase(currentName)) {
            return;
        }

        // The buffer restarts on every matching start tag, so only the text after the latest match
        // is kept.
        text = new StringBuilder(10);

        if (!pathMatched && (depth >= 0 && depth < pathSize)) {
            if (depth == (pathSize - 1)) {
                pathMatched = true;
            } else {
                currentName = (String) path.get(++depth);
            }
        }
    }

    /**
     * this method is called when the parser parses the end of an element
     * 
     * @param uri
     * @param localName
     * @param qName
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
        if (!localName.equalsIgnoreCase(currentName)) {
            return;
        }

        if (!pathMatched && !finished) {
            currentName = (--depth >= 0) ? (String) path.get(depth++) : currentName;
            pathMatched = false;
        }
        if (pathMatched && !finished) {
            if (targetValue != null) {
                // The comparison ignores case. With a null target, valueMatched stays false even
                // when the path matches.
                valueMatched = targetValue.equalsIgnoreCase(text.toString());
            }
            // After the first complete match, every later event is ignored.
            finished = true;
        }
    }
}
