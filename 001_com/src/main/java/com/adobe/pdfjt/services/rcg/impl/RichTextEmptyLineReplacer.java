package com.adobe.pdfjt.services.rcg.impl;

import com.adobe.pdfjt.xml.XMLUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * An XML filter that replaces all empty lines with a single space characters.
 */
public class RichTextEmptyLineReplacer extends XMLFilterImpl {

	/** Flag indicating that there was text. */
	private boolean hasText;
	
	/** Private constructor. */
	private RichTextEmptyLineReplacer() { }
	
	/**
	 * Creates a new XML filter that writes a space for each BR not preceded by text. 
	 * @return the new filter, with the XML reader as its parent
	 */
	public static RichTextEmptyLineReplacer getInstance() throws SAXException {
		// The filter's parent is the reader from XMLUtils, so parsing through this filter drives
		// that reader.
		RichTextEmptyLineReplacer rv = new RichTextEmptyLineReplacer();
		rv.setParent(XMLUtils.getXMLReader());
		return rv;
	}
	
	/**
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Zero-length chunks do not count as text.
		if (length > 0) { this.hasText = true; }
		super.characters(ch, start, length);
	}

	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) 
	   throws SAXException {
		// A br with no text since the last br or p start writes one space, so the empty line keeps
		// content. Matches localName only, so the reader must report local names.
		if ("br".equalsIgnoreCase(localName)) {
			if (hasText == false) {
				super.characters(new char[] { ' ' }, 0, 1);
			}
			hasText = false;
		} else if ("p".equalsIgnoreCase(localName)) {
			// Resetting at p makes a br at the start of a paragraph count as an empty line.
			hasText = false;
		}
		super.startElement(uri, localName, qName, atts);
	}

}
