/*
 * Passes SAX events through while recording, per namespace URI, the element local names, attribute
 * local names and prefixes seen. Each URI gets one XMLNamespaceUsage, created the first time that
 * URI appears.
 */
package com.adobe.pdfjt.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class XMLNamespaceUsageCollector extends XMLFilterImpl {

	public XMLNamespaceUsageCollector() {
		super();
	}

	public XMLNamespaceUsageCollector(XMLReader parent) {
		super(parent);
	}
	
	public Map<String, XMLNamespaceUsage> getNamespaceUsage() {
		// Returns a read-only view, so it also shows usages recorded from events parsed after the
		// call.
		return Collections.unmodifiableMap(usageByName);
	}
	
	@Override
	public void startElement(String namespaceUrn, String localName, String qName, Attributes aatts)
	throws SAXException {
		// The event is forwarded before it is recorded, so a downstream handler that throws stops
		// this element from being counted.
		super.startElement(namespaceUrn, localName, qName, aatts);
		// add element
		XMLNamespaceUsage namespaceUsage = usageByName.get(namespaceUrn);
		if (null == namespaceUsage) {
			namespaceUsage = new XMLNamespaceUsage(namespaceUrn);
			usageByName.put(namespaceUrn, namespaceUsage);
		}
		namespaceUsage.addElement(localName);
		// add attributes
		for (int i = 0; i < aatts.getLength(); i++) {
			// Attributes are filed under their own namespace URI, not under the URI of the element
			// that carries them.
			String namespaceURI = aatts.getURI(i);
			XMLNamespaceUsage nu = usageByName.get(namespaceURI);
			if (null == nu) {
				nu = new XMLNamespaceUsage(namespaceURI);
				usageByName.put(namespaceURI, nu);
			}
			nu.addAttribute(aatts.getLocalName(i));
		}
	}	

	@Override
	public void startPrefixMapping (String prefix, String uri)
	throws SAXException {
		super.startPrefixMapping(prefix, uri);
		XMLNamespaceUsage namespaceUsage = usageByName.get(uri);
		if (null == namespaceUsage) {
			namespaceUsage = new XMLNamespaceUsage(uri);
			usageByName.put(uri, namespaceUsage);
		}
		namespaceUsage.addPrefix(prefix);		
	}

	private Map<String, XMLNamespaceUsage> usageByName = new HashMap<String, XMLNamespaceUsage>();
		
}
