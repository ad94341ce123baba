/*
 * Replays an element built only from a namespace URI and a local name to a recording handler. It
 * checks that both the start and end events carry the local name and the prefixed qualified name.
 */
package com.adobe.pdfjt.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.NamespaceSupport;

class XMLElementTest
{
    @Test
    void prefixedElementEventsCarryLocalAndQualifiedNames() throws Exception
    {
        List<String> events = new ArrayList<String>();
        DefaultHandler handler = new DefaultHandler()
        {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts)
            {
                events.add(localName + " " + qName);
            }

            @Override
            public void endElement(String uri, String localName, String qName)
            {
                events.add(localName + " " + qName);
            }
        };
        NamespaceSupport namespaceSupport = new NamespaceSupport();
        // The prefix must be declared here, because the element itself holds no prefix and the
        // qualified name can only come from this lookup.
        namespaceSupport.declarePrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        XMLElement element = new XMLElement("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "Bag");

        element.startElement(handler, namespaceSupport);
        element.endElement(handler, namespaceSupport);

        // Two equal entries are expected: one from the start event and one from the end event.
        assertEquals(List.of("Bag rdf:Bag", "Bag rdf:Bag"), events);
    }
}
