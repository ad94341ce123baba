/*
 * Filters an XMP stream, a SAX event at a time, removing listed elements and elements whose
 * namespace usage is not allowed. After each successful removal it clears the matching namespace's
 * error from the collector.
 */
package com.adobe.pdfjt.services.pdfa2.processor;

import com.adobe.pdfjt.services.pdfa2.error.PDFA2XMPErrorCollector;
import com.adobe.pdfjt.xml.XMLElement;
import com.adobe.pdfjt.xml.XMLElementsRemover;
import com.adobe.pdfjt.xml.XMLNamespaceUsage;

import java.util.HashSet;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class XmpElementRemover extends XMLElementsRemover {

    private PDFA2XMPErrorCollector errorCollector;

    public XmpElementRemover(XMLReader xmlReader,
                              HashSet<XMLElement> elements,
                              Set<? extends XMLNamespaceUsage> allowedNamespaceUsages,
                              PDFA2XMPErrorCollector errorCollector) {
        super(xmlReader, elements, allowedNamespaceUsages);
        this.errorCollector = errorCollector;
    }

    @Override
    protected int postElementEnd(String uri, String localName)
            throws SAXException {
        // Closing an element that belongs to a tracked invalid namespace usage takes that usage
        // out of the invalid set.
        if (inReplaceElement && invalidNamespaceUsageMap != null) {
            XMLNamespaceUsage nameSpaceUsage = invalidNamespaceUsageMap.get(uri);
            if (nameSpaceUsage != null && nameSpaceUsage.getElements().contains(localName)) {
                invalidNamespaceUsageSet.remove(nameSpaceUsage);
            }
        }
        // Back at the depth where replacement began, a listed or flagged element counts as
        // removed. Copying then resumes, and the collector's error for that namespace URI is
        // dropped. Every other case leaves copying unchanged.
        if (xmlTreeDepth == copyLevel && inReplaceElement) {
            if (elements.contains(new XMLElement(uri, localName)) ||
                    removeElementForNameSpaceUsage(uri, localName)) {
                succeeded = true;
                inReplaceElement = false;
                if (errorCollector != null) {
                    errorCollector.removeErrorCode(uri);
                }
                return COPYING_ON;
            }
        }
        return COPYING_NO_CHANGE;
    }

}
