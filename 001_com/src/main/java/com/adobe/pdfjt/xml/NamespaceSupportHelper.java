/*
 * Tracks namespace prefix scopes from SAX events. One NamespaceSupport context is pushed per
 * element, prefix mappings are declared into it, and endElement pops it. As a result
 * getNamespaceSupport reflects the scope of the element being processed. All other events are
 * ignored.
 */
package com.adobe.pdfjt.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * 
 * Keeps a NamespaceSupport in step with the SAX events it receives and provides access to it.
 *
 */

public class NamespaceSupportHelper implements ContentHandler {
	
	/**
	 * True while a context has been pushed for an element whose startElement has not yet arrived.
	 */
	private boolean contextPushed = false;
	
	public NamespaceSupportHelper() {
		super();
		namespaceSupport = new NamespaceSupport();	}
	
	private NamespaceSupport namespaceSupport;
	
	public NamespaceSupport getNamespaceSupport() {
		return namespaceSupport;
	}
	public void characters(char[] ch, int start, int length) throws SAXException {
		
	}

	public void endDocument() throws SAXException {

	}

	public void endElement(String namespace, String namespaceName, String qualifiedName) throws SAXException {
		endContext();
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		
	}

	public void processingInstruction(String target, String data) throws SAXException {
		
	}

	public void setDocumentLocator(Locator locator) {
		
	}

	public void skippedEntity(String name) throws SAXException {
		
	}

	public void startDocument() throws SAXException {
		
	}

	public void startElement(String namespace, String namespaceName, String qualifiedName, Attributes attributes) throws SAXException {
		updateContext(true);
	}

	/**
	 * SAX reports prefix mappings before their element's startElement, so the first mapping opens
	 * that element's context early. Example: mappings for a and b push one context and declare
	 * both. The following startElement finds contextPushed true, pushes nothing and resets the
	 * flag. endElement then pops both declarations at once.
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		updateContext(false);
		namespaceSupport.declarePrefix(prefix, uri);
	}
	
	private void updateContext(boolean inStart) {
		if (!contextPushed) {
			namespaceSupport.pushContext();
			contextPushed = true;
		}
		
		if (inStart) {
			contextPushed = false;
		}
	    
	}
	
	private void endContext() {
		namespaceSupport.popContext();
	}

}
