/*
 * Parses XML through XMLElemContentReplacer and echoes what reaches the content handler (start
 * tags with attributes, end tags, text) into a string. The tests show that each element with the
 * target name keeps its start tag and attributes, while its content is replaced by the elements of
 * the replacement stream. A nested element with the same name goes out with the rest of the outer
 * content, and each sibling target is replaced.
 */
package com.adobe.pdfjt.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

class XMLElemContentReplacerTest
{
    private static String replace(String xml, String elementName, String replacement) throws Exception
    {
        StringBuilder out = new StringBuilder();
        XMLElemContentReplacer reader = new XMLElemContentReplacer(elementName,
                new ByteArrayInputStream(replacement.getBytes(StandardCharsets.UTF_8)));
        reader.setContentHandler(new DefaultHandler()
        {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts)
            {
                // Empty elements are reported as a start and an end event, so <tail/> comes out as
                // <tail></tail>.
                out.append('<').append(qName);
                for (int i = 0; i < atts.getLength(); i++)
                {
                    out.append(' ').append(atts.getQName(i)).append("=\"").append(atts.getValue(i)).append('"');
                }
                out.append('>');
            }

            @Override
            public void endElement(String uri, String localName, String qName)
            {
                out.append("</").append(qName).append('>');
            }

            @Override
            public void characters(char[] ch, int start, int length)
            {
                out.append(ch, start, length);
            }
        });
        reader.parse(new InputSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        return out.toString();
    }

    @Test
    void replacesWholeTargetThatHoldsAnElementOfTheSameName() throws Exception
    {
        // The inner data element and the text b are dropped as a whole, the outer id is kept and
        // <tail/> passes through untouched.
        assertEquals("<root><data id=\"outer\"><new>x</new></data><tail></tail></root>",
                replace("<root><data id=\"outer\"><data id=\"inner\">a</data>b</data><tail/></root>",
                        "data", "<new>x</new>"));
    }

    @Test
    void replacesEachOfTwoSiblingTargets() throws Exception
    {
        // Both targets receive the same replacement content, each under its own start tag and id.
        assertEquals("<root><data id=\"1\"><new>x</new></data><data id=\"2\"><new>x</new></data></root>",
                replace("<root><data id=\"1\">a</data><data id=\"2\">b</data></root>",
                        "data", "<new>x</new>"));
    }
}
