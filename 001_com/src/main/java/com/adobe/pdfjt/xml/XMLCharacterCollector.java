/*
 * Gathers the text inside an element matched by the XMLFinder search path and hands it to
 * collected as one string. found turns collecting on after the match opens and off before it
 * closes. While it is on, characters appends every chunk, including the text of nested child
 * elements.
 */
package com.adobe.pdfjt.xml;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class XMLCharacterCollector extends XMLFinder {
	private boolean collecting;
	private StringBuilder text;

	public XMLCharacterCollector(XMLSearchPath in_finder, boolean in_strip) {
		super(in_finder, in_strip);
		collecting = false;
	}

	public XMLCharacterCollector(XMLReader parent, XMLSearchPath in_finder, boolean in_strip) {
		super(parent, in_finder, in_strip);
		collecting = false;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (this.collecting) {
			text.append(ch, start, length);
		}
	}

	/**
	 * Always returns COPYING_NO_CHANGE, so collecting text never changes the copy mode handled by
	 * XMLFinder.
	 */
	protected int found(String namespace, String namespaceName, int stepCount) throws SAXException {
		switch (stepCount) {
		case XMLSearchPath.FIND_AFTER_OPEN:
			collecting = true;
			text = new StringBuilder();
			break;
		case XMLSearchPath.FIND_BEFORE_CLOSE:
			collecting = false;
			collected(text.toString());
			text = null;
			break;
		}
		return COPYING_NO_CHANGE;
	}
	protected abstract void collected(String value);
}
