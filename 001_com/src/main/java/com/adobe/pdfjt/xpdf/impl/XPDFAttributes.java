/*
 * Wraps SAX attributes and remembers which ones were read, so that attributes no handler asked for
 * can be reported as errors after an element's handlers have run.
 */
package com.adobe.pdfjt.xpdf.impl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Abstracts away from Attributes.
 */
public class XPDFAttributes
{
    public XPDFAttributes (Attributes attribs)
    {
        this.attribs = attribs;
        this.used = new boolean [attribs.getLength()];
        for (int i = 0; i < this.used.length; i++)
        {
            this.used [i] = false;            
        }
    }
    
    public String getValue (String name)
    {
        // Only attributes with no namespace URI are found; an absent name returns null and marks
        // nothing as used.
        int i = this.attribs.getIndex ("", name);
        if (i == -1)
        {
            return null;
        }
        else
        {
            this.used [i] = true;
            return this.attribs.getValue(i);
        }
    }
    
    public void reportUnusedAttributesAsErrors (XPDFErrorHandler errorHandler)
        throws SAXException
    {
        for (int i = 0; i < this.used.length; i++)
        {
            if (!this.used [i])
            {
                // Reports one error for each unread attribute, identified by its qualified name.
                errorHandler.XPDFError("Invalid attribute '" + this.attribs.getQName(i) + "'");
            }
        }
    }

    Attributes attribs;
    boolean [] used;
}
