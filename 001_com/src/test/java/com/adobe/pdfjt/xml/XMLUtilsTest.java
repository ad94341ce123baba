/*
 * Checks that copying a string into SAX events passes namespace declarations to the handler as
 * attributes.
 */
package com.adobe.pdfjt.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class XMLUtilsTest
{
    @Test
    void copyBlobPassesNamespaceDeclarations() throws Exception
    {
        StringBuilder declarations = new StringBuilder();
        // The handler appends every attribute of every start tag, so any extra attribute would
        // show up in the string.
        DefaultHandler handler = new DefaultHandler()
        {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts)
            {
                for (int i = 0; i < atts.getLength(); i++)
                {
                    declarations.append(atts.getQName(i)).append('=').append(atts.getValue(i));
                }
            }
        };

        new XMLUtils.CopyString2Blob(handler, null).copyBlob("<body xmlns:xfa=\"urn:xfa\"><p/></body>");

        // The body's declaration appears once, and p adds nothing.
        assertEquals("xmlns:xfa=urn:xfa", declarations.toString());
    }
}
