package com.adobe.pdfjt.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.NamespaceSupport;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * <p>An XML filter that passes element events on only while copying is switched on.
 */
abstract class ConditionalXMLFilter extends XMLFilterImpl
{
    /**
     * Results of the pre/post hooks. NO_CHANGE keeps the current state, so copying carries over
     * from element to element until some hook changes it.
     */
    protected static final int COPYING_NO_CHANGE = -1;
    protected static final int COPYING_OFF = 0;
    protected static final int COPYING_ON = 1;

    /**
     * Never changed in this class; succeeded() reports whatever a subclass sets.
     */
    protected boolean succeeded = false;
    /**
     * Counts open elements whether copied or not. It is raised before preElementStart and lowered
     * after postElementEnd, so both hooks of the root element see 1.
     */
    protected int xmlTreeDepth = 0;

    /**
     * startCopying applies to the first element unless preElementStart overrides it.
     */
    public ConditionalXMLFilter(XMLReader reader, boolean startCopying)
    {
        super(reader);
        copying = startCopying;
    }
    
    public ConditionalXMLFilter(boolean startCopying)
    {
        super();
        copying = startCopying;
    }

    public boolean succeeded() { return succeeded; }
    
    protected NamespaceSupport getNamespaceSupport()
    {
        return namespaceHelper.getNamespaceSupport();
    }
    
    public void startElement(String namespaceURI, String localName, String qual, Attributes attribs)
        throws SAXException
    {
        // The helper sees every event, copied or not.
        namespaceHelper.startElement(namespaceURI, localName, qual, attribs);

        // Store the current attributes in case anyone wants to know them
        currentAttributes = attribs;
                
        // Always increment the depth, even when not copying
        ++xmlTreeDepth;
        
        // The pre hook decides whether this start tag itself is forwarded. The post hook below
        // only affects what follows, because the tag has already been sent or dropped.
        int newCopying = preElementStart(namespaceURI, localName);
        if (newCopying != COPYING_NO_CHANGE) {
            copying = (newCopying == COPYING_ON);
        }
        if (copying) {
            super.startElement(namespaceURI, localName, qual, attribs); 
        }
        newCopying = postElementStart(namespaceURI, localName);
        if (newCopying != COPYING_NO_CHANGE) {
            copying = (newCopying == COPYING_ON);
        }
    }
        
    public void endElement(String namespaceURI, String localName, String qual)
        throws SAXException
    {
        // Forwarded start and end tags stay paired only if copying has the same value at this
        // point as it had when the matching start tag was checked.
        int newCopying = preElementEnd(namespaceURI, localName);
        if (newCopying != COPYING_NO_CHANGE) {
            copying = (newCopying == COPYING_ON);
        }
        if (copying) {
            super.endElement(namespaceURI, localName, qual);
        }
        newCopying = postElementEnd(namespaceURI, localName);
        if (newCopying != COPYING_NO_CHANGE) {
            copying = (newCopying == COPYING_ON);
        }
        
        // Always decrement the depth, even when not copying
        --xmlTreeDepth;
        
        // Forget the current attributes
        currentAttributes = null;

        // The helper is told of the end only after both hooks have run.
        namespaceHelper.endElement(namespaceURI, localName, qual);
    }
    
    /**
     * Text and processing instructions are gated by copying, like element tags.
     */
    public void characters(char[] data, int offset, int length)
        throws SAXException
    {
        namespaceHelper.characters(data, offset, length);
        if (copying) {
            super.characters(data, offset, length);
        }
    }
    
    public void processingInstruction(String target, String data)
        throws SAXException
    {
        namespaceHelper.processingInstruction(target, data);
        if (copying) {
            super.processingInstruction(target, data);
        }
    }
    
    /**
     * Null after any end tag, so text that follows a child's end tag sees null, not the parent's
     * attributes. Per SAX, the parser's Attributes object is only guaranteed during the
     * startElement call.
     */
    protected Attributes getCurrentAttributes()
    {
        return currentAttributes;
    }

    /**
     * <p>This notification is given before copying the start element <em>element</em>.
     * It provides an opportunity to override the inherited copying state.
     * 
     * @param namespaceURI The URI of the namespace that <em>element</em> is associated with
     * @param localName The local name of <em>element</em>
     * @return One of the constants, {@link #COPYING_ON}, {@link #COPYING_OFF}, or
     * {@link #COPYING_NO_CHANGE}.
     * @throws SAXException If an error occurs while processing
     */
    protected int preElementStart(String namespaceURI, String localName)
        throws SAXException
    {
        return COPYING_NO_CHANGE;
    }

    /**
     * <p>This notification is given after copying the start element <em>element</em>.
     * It provides an opportunity to override the inherited copying state.
     * 
     * @param namespaceURI The URI of the namespace that <em>element</em> is associated with
     * @param localName The local name of <em>element</em>
     * @return One of the constants, {@link #COPYING_ON}, {@link #COPYING_OFF}, or
     * {@link #COPYING_NO_CHANGE}.
     * @throws SAXException If an error occurs while processing
     */
    protected int postElementStart(String namespaceURI, String localName)
        throws SAXException
    {
        return COPYING_NO_CHANGE;
    }

    /**
     * <p>This notification is given before copying the end element <em>element</em>.
     * It provides an opportunity to override the inherited copying state.
     * 
     * @return One of the constants, {@link #COPYING_ON}, {@link #COPYING_OFF}, or
     * {@link #COPYING_NO_CHANGE}.
     * @throws SAXException If an error occurs while processing
     */
    protected int preElementEnd(String namespaceURI, String localName)
        throws SAXException
    {
        return COPYING_NO_CHANGE;
    }

    /**
     * <p>This notification is given after copying the end element <em>element</em>.
     * It provides an opportunity to override the inherited copying state.
     * 
     * @return One of the constants, {@link #COPYING_ON}, {@link #COPYING_OFF}, or
     * {@link #COPYING_NO_CHANGE}.
     * @throws SAXException If an error occurs while processing
     */
    protected int postElementEnd(String namespaceURI, String localName)
        throws SAXException
    {
        return COPYING_NO_CHANGE;
    }

    private boolean copying = false;
    private Attributes currentAttributes;
    private NamespaceSupportHelper namespaceHelper = new NamespaceSupportHelper();
    
    // Override these just to maintain the namespace support helper
    public void endDocument()
        throws SAXException
    {
        namespaceHelper.endDocument();
        super.endDocument();
    }

    /**
     * Unlike element, text and PI events, these always pass, even while copying is off.
     */
    public void endPrefixMapping(String prefix)
        throws SAXException
    {
        namespaceHelper.endPrefixMapping(prefix);
        super.endPrefixMapping(prefix);
    }

    public void ignorableWhitespace(char[] data, int offset, int length)
        throws SAXException
    {
        namespaceHelper.ignorableWhitespace(data, offset, length);
        super.ignorableWhitespace(data, offset, length);
    }

    public void setDocumentLocator(Locator locator)
    {
        namespaceHelper.setDocumentLocator(locator);
        super.setDocumentLocator(locator);
    }

    public void skippedEntity(String name)
        throws SAXException
    {
        namespaceHelper.skippedEntity(name);
        super.skippedEntity(name);
    }

    public void startDocument()
        throws SAXException
    {
        namespaceHelper.startDocument();
        super.startDocument();
    }

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
    {
        namespaceHelper.startPrefixMapping(prefix, uri);
        super.startPrefixMapping(prefix, uri);
    }
    
    public void setContentHandler(ContentHandler handler)
    {
        super.setContentHandler(handler);
    }

}
