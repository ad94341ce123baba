package com.adobe.pdfjt.services.rcg.impl;

import com.adobe.pdfjt.xml.XMLUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * An XML filter that replaces a root HTML or DIV tag with a BODY tag.
 * Used to correct root to BODY tag discrepancies in source HTML documents.
 */
public class RichTextRootTagCorrector extends XMLFilterImpl {

	/** Private constructor. */
	private RichTextRootTagCorrector() { }
	
	/** Depth counter. */
	private int depth = 0;
	
	/**
	 * Creates a new XML filter that substitutes the root tag with a BODY tag
	 * @return the new filter, with the XML reader as its parent
	 */
	public static RichTextRootTagCorrector getInstance() throws SAXException {
		RichTextRootTagCorrector rv = new RichTextRootTagCorrector();
		rv.setParent(XMLUtils.getXMLReader());
		return rv;
	}
	
	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) 
	   throws SAXException {
		
		String lname = localName;

		// Only the outermost element, at depth 0, is renamed. A nested html or div passes through
		// unchanged.
		if (depth == 0) {
			if ("html".equalsIgnoreCase(lname)) {
				qName = "body";
				localName = "body";
				uri = "";
				// The root's attributes are dropped, and downstream handlers receive an empty
				// attribute list for the body start.
				atts = new AttributesImpl();
			} else if ("div".equalsIgnoreCase(lname)) {
				qName = "body";
				localName = "body";
				uri = "";
				atts = new AttributesImpl();
			}
		}
		
		depth += 1;
		
		super.startElement(uri, localName, qName, atts);
	}

	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) 
	   throws SAXException {
		// Decrementing before the test lets the root's end tag see depth 0, matching the start
		// tag, which was tested before its increment.
		depth += -1;
		
		String lname = localName;

		// Renamed the same way as the start, so the body end tag matches.
		if (depth == 0) {
			if ("html".equalsIgnoreCase(lname)) {
				qName = "body";
				localName = "body";
				uri = "";
			} else if ("div".equalsIgnoreCase(lname)) {
				qName = "body";
				localName = "body";
				uri = "";
			}
		}
		
		super.endElement(uri, localName, qName);
	}

}
