package com.adobe.pdfjt.services.rcg.impl;

import com.adobe.pdfjt.xml.XMLUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * An XML filter that converts hrefs to spans with a blue underline.
 */
public class RichTextHrefToSpanConverter extends XMLFilterImpl {

	/** Private constructor. */
	private RichTextHrefToSpanConverter() { }
	
	/**
	 * Creates a new XML filter that converts A elements into styled spans. 
	 * @return the new filter, with the XML reader as its parent
	 */
	public static RichTextHrefToSpanConverter getInstance() throws SAXException {
		RichTextHrefToSpanConverter rv = new RichTextHrefToSpanConverter();
		rv.setParent(XMLUtils.getXMLReader());
		return rv;
	}
	
	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) 
	   throws SAXException {
		// Every original attribute, href included, is dropped. The span carries only the blue
		// underline style.
		if ("a".equalsIgnoreCase(localName)) {
			qName = "span";
			localName = "span";
			// The empty URI keeps the span out of the source element's namespace.
			uri = "";
			AttributesImpl newAttrs = new AttributesImpl();
			newAttrs.addAttribute("", "style", "style", "CDATA", "color:#0000FF; text-decoration:underline");
			atts = newAttrs;
		}			
		super.startElement(uri, localName, qName, atts);
	}

	
	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Renamed exactly as in startElement, so every opened span is closed with a matching name.
		if ("a".equalsIgnoreCase(localName)) {
			qName = "span";
			localName = "span";
			uri = "";
		}			
		super.endElement(uri, localName, qName);
	}

}
