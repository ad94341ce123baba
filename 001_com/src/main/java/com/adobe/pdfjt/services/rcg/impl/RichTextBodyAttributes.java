/*
 * Adjusts rich-text body and paragraph elements as they are copied. isCopyMode selects body, p,
 * span, i and b elements. For a body element, processElement adds the XHTML and XFA namespace
 * declarations when they are absent and records that a body was seen, which wasProcessed reports.
 * For each p after the first, it appends a carriage return to the caller's raw content unless that
 * content already ends with one. setCaller must be called first, or no separators are written.
 */
package com.adobe.pdfjt.services.rcg.impl;

import com.adobe.pdfjt.xml.CopyBlobProcessElement;
import com.adobe.pdfjt.xml.XMLUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class RichTextBodyAttributes implements CopyBlobProcessElement {

	private boolean bodyProcessed = false;
	private boolean paragraphSeen = false;
    private static final char[] carriageReturnChars = new char[] {'\r'};
    private boolean endsWithCarriageReturn = false;
	private XMLUtils.CopyBlob2String caller = null;
	
    public void setCaller(XMLUtils.CopyBlob2String caller) {
		this.caller = caller;	
    }
    
    public Attributes processElement(String uri, String localName, String qName,
			Attributes attrs) {
		AttributesImpl newAttrs = new AttributesImpl(attrs);
    	// The local name is preferred, and the qualified name is used when the parser gives no
    	// local name.
    	String elementName = localName;
    	if (elementName == null)
    		elementName = qName;
    	if ("body".equals(elementName)) {
    		bodyProcessed = true;
    		boolean addVocabularyAttr = true;
    		boolean addNamespaceAttr = true;
    		int count = attrs.getLength();
    		// Qualified names are scanned so that an existing declaration of either name stops a
    		// duplicate from being added.
    		for (int i = 0; i < count ; i++) {
    			String name = attrs.getQName(i);
    			if ("xmlns".equals(name))
    				addVocabularyAttr = false;
    			if ("xmlns:xfa".equals(name))
    				addNamespaceAttr = false;
    		}
    		if (addVocabularyAttr)
    			newAttrs.addAttribute("", "xmlns", "xmlns", "string", "http://www.w3.org/1999/xhtml");
    		if (addNamespaceAttr)
    			newAttrs.addAttribute("", "xmlns:xfa", "xmlns:xfa", "string", "http://www.xfa.org/schema/xfa-data/1.0/");
    	} else if ("p".equals(elementName)) {
    		// The first paragraph gets no separator, so "<p>a</p><p>b</p>" becomes "a\rb".
    		if ((paragraphSeen == true) && (caller != null)) {
                if (!endsWithCarriageReturn()) {
                    try {
                        caller.addRawContent(carriageReturnChars, 0, carriageReturnChars.length);
                    } catch (Exception e) { }
                }
    		}
    		paragraphSeen = true;
    	}
    	return newAttrs;
	}

    public boolean wasProcessed() {
		return bodyProcessed;
	}

	public boolean isCopyMode(String uri, String localName, String qName, Attributes attrs) {
		boolean rv = false;
    	String elementName = localName;
    	if (elementName == null)
    		elementName = qName;
    	if (("body".equals(elementName)) ||
    		("p".equals(elementName)) ||
    		("span".equals(elementName)) ||
    		("i".equals(elementName)) ||
    		("b".equals(elementName))) {
    		rv = true;
    	}
		return rv;
	}
    
    
    private boolean endsWithCarriageReturn() {
    	String content = caller.getRawContent();
    	// The result is also stored in the field, so it reflects the most recent check.
    	endsWithCarriageReturn = content.endsWith(new String(carriageReturnChars));
    	return endsWithCarriageReturn;
    }

}
