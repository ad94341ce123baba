/*
 * Drops from the forwarded SAX stream each listed element and its subtree. An element is listed if
 * its namespace and name are in elements, or if its local name is in the XMLNamespaceUsage
 * registered for its namespace URI. preElementStart opens a removal region at a matching start tag
 * and records its depth, and postElementEnd closes the region only at that same depth.
 */
package com.adobe.pdfjt.xml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Filter that copies the SAX events from the parent XMLReader to its client
 * (via content and error handler) unless the SAX events are associated with a
 * desired element.
 * Not thread-safe.
 */
public class XMLElementsRemover extends ConditionalXMLFilter {
    /**
     * A null invalidNamespaceUsageSet leaves the map null, which turns off usage-based removal; if
     * two usages share a URI, the one iterated later replaces the earlier in the map.
     */
    public XMLElementsRemover(XMLReader parent, HashSet<XMLElement> elements, final Set<? extends XMLNamespaceUsage> invalidNamespaceUsageSet) {
        super(parent, true);
        this.elements = elements;
        this.invalidNamespaceUsageSet = invalidNamespaceUsageSet;
        if (invalidNamespaceUsageSet != null) {
            invalidNamespaceUsageMap = new HashMap<String, XMLNamespaceUsage>();
            for (XMLNamespaceUsage iu : invalidNamespaceUsageSet) {
                invalidNamespaceUsageMap.put(iu.getURI(), iu);
            }
        }
    }


    @Override
    protected int preElementStart(String namespaceUri,
        String elementName) throws SAXException {
        // Starts nested inside an open region are ignored, so copyLevel keeps the depth of the
        // outermost removed element.
        if (inReplaceElement) {
            return COPYING_NO_CHANGE;
        }

        if (!(elements.contains(new XMLElement(namespaceUri, elementName)))
        	&& !(removeElementForNameSpaceUsage(namespaceUri, elementName))) {
        	return COPYING_NO_CHANGE; // not on list
        }
        copyLevel = xmlTreeDepth;
        inReplaceElement = true;
        return COPYING_OFF;
    }

    @Override
    protected int postElementEnd(String namespaceUri, String elementName) throws SAXException {
        if (inReplaceElement && (invalidNamespaceUsageMap != null)) {
            //remove all invalid namespace usages
            XMLNamespaceUsage usage = invalidNamespaceUsageMap.get(namespaceUri);
            if (null != usage && usage.getElements().contains(elementName)) {
                // This removes the usage from the set the caller passed in, so the caller can see
                // which usages were hit during parsing.
                invalidNamespaceUsageSet.remove(usage);
            }
        }

        // Example: if a removed element opened at depth 2 holds another listed element at depth 3,
        // the inner end fails the depth test and copying stays off until the depth-2 end.
        if (xmlTreeDepth == copyLevel && inReplaceElement
        	&& (elements.contains(new XMLElement(namespaceUri, elementName))
        	|| removeElementForNameSpaceUsage(namespaceUri, elementName))) {
            succeeded = true;
            inReplaceElement = false;
            return COPYING_ON;
        }
        return COPYING_NO_CHANGE;
    }

    protected boolean removeElementForNameSpaceUsage(final String namespaceUri, final String elementName) {
        if (invalidNamespaceUsageMap != null) {
            XMLNamespaceUsage usage = invalidNamespaceUsageMap.get(namespaceUri);
            if (null != usage) {
                return usage.getElements().contains(elementName);
            }
        }
        return false;
    }

    protected boolean inReplaceElement;

    protected int copyLevel;

    protected Map<String, XMLNamespaceUsage> invalidNamespaceUsageMap;

    //usages of removed elements are taken out of this set in postElementEnd
    protected Set<? extends XMLNamespaceUsage> invalidNamespaceUsageSet;

    protected HashSet<XMLElement> elements;
}
