package com.adobe.pdfjt.xml;

import java.io.IOException;

import javax.xml.transform.Source;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A filter that inserts the XML from a given Source into the output when the document starts.
 *
 */

public class XMLConformer extends ConditionalXMLFilter {

	private Source source;
	/**
	 * Set only by the three-argument constructor; it chooses which insertXML overload is used.
	 */
	private boolean hasElement;
	private XMLElement element;
	
	/**
	 * Construct a new instance.
	 * 
	 * @param parent The XMLReader to use for parsing.
	 * @param src The location of the XML document to insert.
	 * @param el The XMLElement passed on when inserting the XML.
	 */
	public XMLConformer(XMLReader parent, Source src, XMLElement el) {
		this(parent, src);
		
		hasElement = true;
		element = el;
	}
	
	/**
	 * Construct a new instance.
	 * 
	 * @param parent The XMLReader to use for parsing.
	 * @param src The location of the XML document to insert.
	 */
	public XMLConformer(XMLReader parent, Source src) {
		super(parent, false);
		
		source = src;
	}
	
	/**
	 * @see com.adobe.pdfjt.xml.ConditionalXMLFilter#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		// The whole source is inserted when the document starts, and its result is stored in
		// succeeded. An IOException is wrapped so the SAX caller sees a SAXException.
		try {
			if (hasElement) {
				succeeded = XMLUtils.insertXML(source, getContentHandler(), element);
			} else {
				succeeded = XMLUtils.insertXML(source, getContentHandler());
			}
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
}
