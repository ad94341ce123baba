/*
 * Checks that the root tag corrector renames an html or div root to body and passes the renamed
 * root an empty, non-null attribute list.
 */
package com.adobe.pdfjt.services.rcg.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

class RichTextRootTagCorrectorTest
{
    @Test
    void renamedRootPassesAnEmptyAttributeList() throws Exception
    {
        for (String root : new String[] {"html", "div"})
        {
            List<String> names = new ArrayList<String>();
            // A handler and a name list are set up for each root in turn.
            RichTextRootTagCorrector filter = RichTextRootTagCorrector.getInstance();
            filter.setContentHandler(new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts)
                {
                    // qName is the failure message, naming the element whose attributes were null.
                    assertNotNull(atts, qName);
                    // Recording the attribute count as well shows that the root's style attribute
                    // was dropped, while p had none to begin with.
                    names.add(qName + atts.getLength());
                }
            });
            // The root carries a style attribute that must not reach the handler.
            filter.parse(new InputSource(new StringReader("<" + root + " style=\"x\"><p>t</p></" + root + ">")));
            assertEquals(List.of("body0", "p0"), names);
        }
    }
}
