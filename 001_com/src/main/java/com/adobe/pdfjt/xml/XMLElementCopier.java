package com.adobe.pdfjt.xml;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A Class used to copy a specific element of an XML document.
 *
 */

public class XMLElementCopier extends ConditionalXMLFilter {
	private XMLElement element;
	private boolean preMode;
	/**
	 * -1 until a match. It then holds xmlTreeDepth at the matching start, and the end is accepted
	 * only at that same depth, so a nested element with the same name does not end the copy.
	 */
	private int startDepth = -1;
	private boolean done = false;
	
	/**
	 * Construct a new instance.
	 * 
	 * @param parent The XMLReader to use for parsing.
	 * @param el The element to copy.
	 * @param isPreMode If set to {@code true}, the element is matched before its start and after its end;
	 *     otherwise after its start and before its end.
	 */
	public XMLElementCopier(XMLReader parent, XMLElement el, boolean isPreMode) {
		super(parent, false);
		element = el;
		preMode = isPreMode;
	}

	/**
	 * Construct a new instance.
	 * 
	 * @param el The element to copy.
	 * @param isPreMode If set to {@code true}, the element is matched before its start and after its end;
	 *     otherwise after its start and before its end.
	 */
	public XMLElementCopier(XMLElement el, boolean isPreMode) {
		super(false);
		element = el;
		preMode = isPreMode;
	}
	
	/**
	 * @see com.adobe.pdfjt.xml.ConditionalXMLFilter#preElementStart(java.lang.String, java.lang.String)
	 */
	@Override
	protected int preElementStart(String uri, String name) throws SAXException {
		// In pre mode the start is taken before the start tag, and the end after the end tag,
		// through postElementEnd.
		if (done) {
			return COPYING_NO_CHANGE;
		}	
		
		if (!preMode) {
			return COPYING_NO_CHANGE;
		}
		
		if (startDepth == -1 && element.matches(uri, name)) {
			startDepth = xmlTreeDepth;
			return COPYING_ON;
		}
		
		return COPYING_NO_CHANGE;
	}

	/**
	 * @see com.adobe.pdfjt.xml.ConditionalXMLFilter#postElementEnd(java.lang.String, java.lang.String)
	 */
	@Override
	protected int postElementEnd(String uri, String name) throws SAXException {
		if (done) {
			return COPYING_NO_CHANGE;
		}
	
		if (!preMode) {
			return COPYING_NO_CHANGE;
		}
		
		// Returns 0 and sets succeeded when the matching end is reached at the start depth.
		if (startDepth == xmlTreeDepth && element.matches(uri, name)) {
			done = true;
			succeeded = true;
			return COPYING_OFF;
		}
		
		return COPYING_NO_CHANGE;
	}

	/**
	 * @see com.adobe.pdfjt.xml.ConditionalXMLFilter#postElementStart(java.lang.String, java.lang.String)
	 */
	@Override
	protected int postElementStart(String uri, String name) throws SAXException {
		// In post mode the start is taken after the start tag, and the end before the end tag,
		// through preElementEnd.
		if (done) {
			return COPYING_NO_CHANGE;
		}
		
		if (preMode) {
			return COPYING_NO_CHANGE;
		}
		if (startDepth == -1 && element.matches(uri, name)) {
			startDepth = xmlTreeDepth;
			return COPYING_ON;
		}
		
		return COPYING_NO_CHANGE;		
	}

	/**
	 * @see com.adobe.pdfjt.xml.ConditionalXMLFilter#preElementEnd(java.lang.String, java.lang.String)
	 */
	@Override
	protected int preElementEnd(String uri, String name) throws SAXException {
		if (done) {
			return COPYING_NO_CHANGE;
		}
	
		if (preMode) {
			return COPYING_NO_CHANGE;
		}
		
		if (startDepth == xmlTreeDepth && element.matches(uri, name)) {
			done = true;
			succeeded = true;
			return COPYING_OFF;
		}
		
		return COPYING_NO_CHANGE;
	}
}
