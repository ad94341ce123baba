package com.adobe.pdfjt.services.rcg.impl;

import com.adobe.pdfjt.xml.XMLUtils;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * An XML filter that collapses redundant whitespace in text,
 * except inside xfa space runs.
 */
public class RichTextRedundantSpaceRemover extends XMLFilterImpl {

	/** stack of booleans indicating whether we are in an xfa space run. */
	private Stack<Boolean> spaceRunStack = new Stack<>();
	
	/** boolean indicating that the last character of the flow ended 
	 * with a space.
	 */
	private boolean trailingSpace;
	
	/** indicates a pending break. */
	private boolean pendingBreak;
		
	/** Private constructor. */
	private RichTextRedundantSpaceRemover() { }
	
	/**
	 * Creates a new XML filter that removes redundant whitespace. 
	 * @return the new filter, with the XML reader as its parent
	 */
	public static RichTextRedundantSpaceRemover getInstance() throws SAXException {
		RichTextRedundantSpaceRemover rv = new RichTextRedundantSpaceRemover();
		rv.setParent(XMLUtils.getXMLReader());
		return rv;
	}
	
	/**
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (length > 0) {
			// Only the innermost element's own style is checked, so child elements do not inherit
			// a space run. Text before any startElement finds an empty stack, and peek throws.
			if (spaceRunStack.peek() == false) {
				String s = new String(ch, start, length);
				// Collapses each whitespace run to one space, e.g. "a \n\t b" becomes "a b".
				s = s.replaceAll("\\s+", " ");
				// Drops a leading space after a chunk ending in a space, or after a break. For
				// example, " x" after "a " is written as "x".
				if ((trailingSpace) || (pendingBreak)) {
					if (s.startsWith(" "))
						s = s.substring(1);
				}
				
				if (s.endsWith(" ")) {
					trailingSpace = true;
				} else {
					trailingSpace = false;
				}
				// The break stays pending until non-empty text is written, so whitespace-only
				// chunks after a break are written as empty.
				if (s.length() > 0)
					pendingBreak = false;
				super.characters(s.toCharArray(), 0, s.length());
			} else {
				String s = new String(ch, start, length);
				// Inside a space run, spaces are kept and only tab, CR and LF are removed.
				// trailingSpace is cleared so following normal text keeps its leading space.
				s = s.replaceAll("\t|\r|\n", "");
				trailingSpace = false;
				super.characters(s.toCharArray(), 0, s.length());
			}
		} else {
			super.characters(ch, start, length);
		}
	}

	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) 
	   throws SAXException {
		// Marks a break at the start of br or p, so the next text loses its leading space.
		if (("br".equalsIgnoreCase(localName)) || ("p".equalsIgnoreCase(localName))) {
			pendingBreak = true;
		}
		
		boolean isSpaceRun = false;
		
		if (atts != null) {
			int count = atts.getLength();
			for (int i = 0; i < count; i++) {
				if ("style".equalsIgnoreCase(atts.getLocalName(i))) {
					String value = atts.getValue(i);
					if (value.contains("xfa-spacerun:yes")) {
						isSpaceRun = true;
						break;
					}
				}
			}
		}
		
		// One push per start and one pop per end keep the stack depth equal to the element depth.
		spaceRunStack.push(isSpaceRun);
		super.startElement(uri, localName, qName, atts);
	}

	/**
	 * @see org.xml.sax.helpers.XMLFilterImpl#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) 
	   throws SAXException {
		// The break is set again at the end of br, because text inside the br may have cleared it.
		if ("br".equalsIgnoreCase(localName))
			pendingBreak = true;
		spaceRunStack.pop();
		super.endElement(uri, localName, qName);
	}

}
