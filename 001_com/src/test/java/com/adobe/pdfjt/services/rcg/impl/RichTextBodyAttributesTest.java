/*
 * Checks how copied paragraph text is joined into the raw content string. Paragraphs are separated
 * by a carriage return, and one that already ends with a carriage return gets no second one.
 */
package com.adobe.pdfjt.services.rcg.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.pdfjt.xml.XMLUtils;

import org.junit.jupiter.api.Test;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

class RichTextBodyAttributesTest
{
    @Test
    void separatesParagraphsAfterOneThatEndedWithCarriageReturn() throws Exception
    {
        // The JDK transformer, as the xalan on the test class path lacks its serializer.
        String key = "javax.xml.transform.TransformerFactory";
        // setProperty returns the previous value, which is kept so the finally block can put it
        // back.
        String old = System.setProperty(key, "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
        XMLUtils.CopyBlob2String blob;
        try
        {
            // Only construction needs the transformer, so the property is reset right after it and
            // leaks into no other test.
            blob = new XMLUtils.CopyBlob2String(new RichTextBodyAttributes());
        }
        finally
        {
            if (old == null)
                System.clearProperty(key);
            else
                System.setProperty(key, old);
        }
        // The content handler ignores all events, so only the raw content matters.
        blob.setContentHandler(new DefaultHandler());
        blob.startElement("", "body", "body", new AttributesImpl());
        for (String text : new String[] {"a\r", "b", "c"})
        {
            blob.startElement("", "p", "p", new AttributesImpl());
            blob.copyCharacters(text.toCharArray(), 0, text.length());
            blob.endElement("", "p", "p");
        }
        // "a\r" supplies its own separator, so no extra \r is added before b.
        assertEquals("a\rb\rc", blob.getRawContent());
    }
}
