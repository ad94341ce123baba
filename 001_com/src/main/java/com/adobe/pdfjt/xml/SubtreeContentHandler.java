/*
 * Forwards SAX events to a delegate ContentHandler, either for the whole document or only for one
 * subtree. In the restricted mode set by the second constructor, the handler starts inactive. It
 * turns active only when the document's first element matches the given XMLElement, and depth then
 * counts open elements so that the matching end tag switches forwarding off again. Element,
 * character, processing-instruction and lexical events pass only while active. Prefix mappings,
 * ignorable whitespace, the locator and skipped entities always pass, and document start and end
 * never do.
 */
package com.adobe.pdfjt.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

class SubtreeContentHandler implements ContentHandler, LexicalHandler
{
	public SubtreeContentHandler(ContentHandler delegate)
	{
		this.delegate = delegate;
		active = true;
	}
	
	/**
	 * Restricted mode: active stays false here, so no element-related event is forwarded until
	 * startElement sees a matching first element.
	 */
	public SubtreeContentHandler(ContentHandler delegate, XMLElement element) {
		this.delegate = delegate;
		restricted = true;
		if (!restricted) {
			active = true;
		}
		this.element = element;
	}
	
	public void startDocument() throws SAXException
	{
	}

	public void endDocument() throws SAXException
	{
	}

	public void characters(char[] ch, int start, int length)
		throws SAXException
	{
		if (active) {
			delegate.characters(ch, start, length);
		}
	}

	public void endElement(String namespaceURI, String localName, String qual)
		throws SAXException
	{
		if (active) {
			// Depth is decremented before the check, so the end tag of the matched root brings it
			// to zero; that end tag is still forwarded because the delegate call comes after.
			// Example: for <a><b/></a> with a matching, depth goes 1, 2, 1, 0, and the handler is
			// inactive after </a>.
			--depth;
			if (restricted && depth == 0) {
				active = false;
			}
			delegate.endElement(namespaceURI, localName, qual);
		}
	}

	public void endPrefixMapping(String prefix)
		throws SAXException
	{
		delegate.endPrefixMapping(prefix);
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
		throws SAXException
	{
		delegate.ignorableWhitespace(ch, start, length);
	}

	public void processingInstruction(String target, String data)
		throws SAXException
	{
		if (active) {
			delegate.processingInstruction(target, data);
		}
	}

	public void setDocumentLocator(Locator loc)
	{
		delegate.setDocumentLocator(loc);
	}

	public void skippedEntity(String name)
		throws SAXException
	{
		delegate.skippedEntity(name);
	}

	public void startElement(String namespaceURI, String localName, String qual, Attributes attrs)
		throws SAXException
	{
		// Only the document's very first element is tested, since firstElement is cleared below in
		// every case; a match deeper in the tree never activates the handler.
		if (firstElement && restricted && element.matches(namespaceURI, localName)) {
			matched = true;
			active = true;
		}
		firstElement = false;
		if (active) {
			++depth;
			delegate.startElement(namespaceURI, localName, qual, attrs);
		}
	}

	public void startPrefixMapping(String prefix, String uri)
		throws SAXException
	{
		delegate.startPrefixMapping(prefix, uri);
	}

	/**
	 * True only when the first element matched in restricted mode, and always false after the
	 * single-argument constructor.
	 */
	public boolean isMatched()
	{
	    return matched;
	}
	
	private boolean firstElement = true;
	private boolean matched;
	private boolean active;
	private boolean restricted;
	private XMLElement element;
	private ContentHandler delegate;
	/**
	 * Counts elements opened while active; in unrestricted mode it still changes but never ends
	 * forwarding.
	 */
	int depth = 0;

	// LexicalHandler methods

	public void comment(char[] ch, int start, int length) throws SAXException {
		// Lexical events are dropped when the delegate does not implement LexicalHandler.
		if (active && delegate instanceof LexicalHandler) {
			((LexicalHandler) delegate).comment(ch, start, length);
		}
	}

	public void endCDATA() throws SAXException {
		if (active && delegate instanceof LexicalHandler) {
			((LexicalHandler) delegate).endCDATA();
		}
	}

	public void endDTD() throws SAXException {
		if (active && delegate instanceof LexicalHandler) {
			((LexicalHandler) delegate).endDTD();
		}
	}

	public void endEntity(String name) throws SAXException {
		if (active && delegate instanceof LexicalHandler) {
			((LexicalHandler) delegate).endEntity(name);
		}
	}

	public void startCDATA() throws SAXException {
		if (active && delegate instanceof LexicalHandler) {
			((LexicalHandler) delegate).startCDATA();
		}
	}

	public void startDTD(String name, String publicId, String systemId) throws SAXException {
		if (active && delegate instanceof LexicalHandler) {
			((LexicalHandler) delegate).startDTD(name, publicId, systemId);
		}
	}

	public void startEntity(String name) throws SAXException {
		if (active && delegate instanceof LexicalHandler) {
			((LexicalHandler) delegate).startEntity(name);
		}
	}
}
