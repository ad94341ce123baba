/*
 * Reduces an XML document to one element, found by name at the root or among its children, and
 * replays it as SAX events to a registered content handler. The class acts as both the XMLReader
 * and the parser's handler. parse checks that a content handler is set, sends startDocument, runs
 * a non-validating parser over the input's byte stream with this object as handler, and then sends
 * endDocument. The copying flag decides which events pass, and includeTarget decides whether the
 * target is copied whole or only its content. A copied element that uses xfa: attributes without
 * declaring the prefix gains an xmlns:xfa declaration.
 */
package com.adobe.pdfjt.services.xfa.impl;

import com.adobe.pdfjt.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

class XfaElementFilter extends DefaultHandler implements XMLReader {

    /**
     * Receives the filtered events; parse fails if it was never set.
     */
    ContentHandler  contentHandler;

    private boolean copying;
    private boolean outputStarted,
                    multipleRoots;
    private boolean includeTarget;
    private boolean addedNamespace;

    // Nesting depth of copied elements.
    private int    depth,
                   xfaDepth, // depth below the element given xmlns:xfa
                   elementDepth;
    /**
     * Compared only with names at depth 1 or 2 of the input. elementDepth counts every input
     * element, while depth and xfaDepth count only copied ones.
     */
    private String targetName;

    /**
     * When includeTarget is true, the target's own tags are copied; when false, only what lies
     * inside the target is copied.
     */
    public XfaElementFilter(boolean includeTarget, String targetName) {
        this.includeTarget = includeTarget;
        this.targetName = targetName;
    }

    public void parse(InputSource input) throws IOException, SAXException {
        if(contentHandler == null) {
            throw new SAXException("No content handler");
        }
        contentHandler.startDocument();
        parseStream(input);
        contentHandler.endDocument();
    }

    /**
     * Only the byte stream of the source is read, and this object's startDocument and endDocument
     * ignore the parser's calls, so parseStream sends no document events.
     */
    public void parseStream(InputSource input) throws SAXException, IOException {
        InputStream temp = input.getByteStream();
        try{
			XMLUtils.getNonValidatingSaxParser().parse(temp, this);
        }catch(ParserConfigurationException pe){
          throw new SAXException(pe);
        }
    }

    /**
     * Becomes true once any element is forwarded; it stays false when the target is missing, or
     * when the target holds no elements and includeTarget is false.
     */
    public boolean hasOutput() {
        return outputStarted;
    }

//
// ContentHandler interface
//


public void setDocumentLocator(Locator l)
{
    // we don't care
}

public void startDocument()
  throws SAXException
{
    // we don't care
}

public void endDocument()
    throws SAXException
{
    // we don't care
}


public void startElement(String uri, String localName, String qName,
                             Attributes attributes)
    throws SAXException
{
    int action = 0;
    // Counted for every input element, copied or not, so elementDepth is this element's level,
    // with 1 for the root.
    elementDepth++;
    if(!copying) {
        String name = null;
        name = localName;
        if (name == null || name.length() == 0) {
          name = qName;
        }
        // Names are checked only while not copying; an element with no name at that point aborts
        // the parse.
        if (name != null && name.length() != 0) {
          if(elementDepth <= 2) {
            if(name.equals(targetName)) {
                // When the target is included, copying starts before forwarding so the target tag
                // is kept; otherwise action 1 starts copying after forwarding, which leaves the
                // tag out.
                if(includeTarget){
                    copying = true;
                }else{
                    action = 1;
                }
            }
          }
        }else{  
          throw new SAXException(" Wrong XML structure");
        }
    }

    if(copying) {
        // An xfaDepth of 0 means no copied ancestor received an added xmlns:xfa, so this element's
        // attributes are checked.
        if(xfaDepth==0){
            // Check if this is an XFA prefix
            int attrCount = attributes.getLength();
            boolean xfaPrefix = false;
            for(int ai=0; ai< attrCount; ai++) {
                String nqn = attributes.getQName(ai);
                // Any qualified name containing xfa:, such as xfa:dataNode, counts as use of the
                // prefix; xmlns:xfa itself does not contain that text.
                int pos = nqn.indexOf("xfa:");
                if(pos >= 0){
                    boolean preExists =false;
                    // Need to see if xmlns:xfa already exists, if not, then we add it!
                    for(int ai2=0; ai2< attrCount; ai2++) {
                        String checkme = attributes.getQName(ai2);
                        if("xmlns:xfa".equals(checkme)){
                           preExists = true;
                           break;
                        }
                    }
                    // If the declaration already exists, the attributes stay unchanged and
                    // xfaDepth stays 0, so descendants are still checked.
                    if(preExists){
                        break;
                    }
                    // Add xmlns:xfa="http://www.xfa.org/schema/xfa-data/1.0/"
                    // to our temporary handling of this element
                    AttributesImpl withXfaNS = new AttributesImpl();
                    withXfaNS.addAttribute("", "", "xmlns:xfa", "CDATA", "http://www.xfa.org/schema/xfa-data/1.0/");
                    for(int a=0;a<attrCount; a++) {
                        withXfaNS.addAttribute(attributes.getURI(a), attributes.getLocalName(a), attributes.getQName(a)
                                            , attributes.getType(a), attributes.getValue(a));
                    }
                    attributes = withXfaNS;
                    // After this, each copied descendant raises xfaDepth and each copied end tag
                    // lowers it, so checking resumes only after this element closes.
                    xfaDepth++;
                    addedNamespace = true;
                    break; // No more checks needed.
                }
            }
        }else{
            xfaDepth++;
        }
        contentHandler.startElement(uri, localName, qName, attributes);
        // A depth of 0 after output has started means another top-level element is following an
        // earlier one.
        if(outputStarted && depth == 0) {
            multipleRoots = true;
        }
        outputStarted = true;
        depth++;
    }

    if(action == 1 ) { // Start Marker
        copying = true;
    }
    return;
}

public void endElement(String uri, String localName, String qName)
    throws SAXException
{
    int action = 0;

    if(copying) {
        String name = localName;
        if (name == null || name.length() == 0) {
          name = qName;
        }
        if (name != null && name.length() != 0) {
          // elementDepth still holds the closing element's level here, because it is decremented
          // below.
          if(elementDepth <= 2) {
            if(name.equals(targetName)) {
                // When the target is included, its end tag is forwarded before copying stops;
                // otherwise copying stops now, so the end tag is dropped.
                if(includeTarget){
                    action = 1;
                }else{
                    copying = false;
                }
            }
          }
        }else{  
          throw new SAXException("xfa: Wrong XML structure");
        }
    }

    if(copying) {
        contentHandler.endElement(uri, localName, qName);
        // reduce the template depth. 
        depth--;
        if(xfaDepth > 0) {
            xfaDepth--;
        }
    }

    // Record that we've left another element
    elementDepth--;
    // Are we done copying yet?
    if(action == 1) {
        copying = false;
    }
    return;
}

public void characters(char[] ch, int start, int length)
    throws SAXException
{
    if(copying) {
        contentHandler.characters(ch, start, length);
    }
}

public void ignorableWhitespace(char[] ch, int start, int length)
    throws SAXException
{
    if(copying) {
        contentHandler.ignorableWhitespace(ch, start, length);
    }
}


public void processingInstruction(String target, String data)
    throws SAXException
{
    if(copying) {
        contentHandler.processingInstruction(target, data);
    }
}


//
// ErrorHandler interface
//

    public void error(SAXParseException e) throws SAXParseException
    {
        // Errors and warnings both abort the parse, as fatal errors already do through
        // DefaultHandler.
        throw e;
    }

    public void warning(SAXParseException e) throws SAXParseException
    {
        throw e;
    }


//
// XMLReader interface
//

public boolean getFeature(String name)
        throws SAXNotRecognizedException, SAXNotSupportedException
{
    // Features, properties, and the entity, DTD and error handler settings are ignored; only the
    // content handler is stored.
    return false;
}

public void setFeature(String name, boolean state)
        throws SAXNotRecognizedException, SAXNotSupportedException
{
    return;
}

public Object getProperty(String name)
        throws SAXNotRecognizedException, SAXNotSupportedException
{
    return null;
}

public void setProperty(String name, Object value)
        throws SAXNotRecognizedException, SAXNotSupportedException
{
    return;
}

public void setEntityResolver(EntityResolver resolver)
{
    return;
}

public EntityResolver getEntityResolver()
{
    return null;
}

public void setDTDHandler(DTDHandler handler)
{
    return;

}

public DTDHandler getDTDHandler()
{
    return null;
}

public void setContentHandler(ContentHandler handler)
{
    this.contentHandler = handler;
}

public ContentHandler getContentHandler()
{
return contentHandler;
}

public void setErrorHandler(ErrorHandler handler)
{
    return;
}

public ErrorHandler getErrorHandler()
{
    return null;
}

public void parse(String p1)
    throws IOException, SAXException
{
    // Parsing by system ID does nothing.
    return;
}

}
