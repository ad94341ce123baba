/*
 * Supplies an XPDFHandler whose export and import callbacks all do nothing. It is shared through
 * the single INSTANCE because the constructor is private. It can stand in wherever a handler is
 * required but no output or parsing is wanted.
 */
package com.adobe.pdfjt.xpdf.impl;

import com.adobe.pdfjt.xpdf.XPDFHandler;

class NoOpHandler implements XPDFHandler
{

    static final XPDFHandler INSTANCE = new NoOpHandler();

    private NoOpHandler() { }


    public void toXPDF(XPDFContentHandler out, String elementName)
    {
        // No op
    }

    public void fromXPDFStart(XPDFAttributes atts, XPDFErrorHandler errHandler)
    {
        // No op
    }

    /**
     * Returns null instead of a child handler for any nested element.
     */
    public XPDFHandler fromXPDFStartElement(String elementName,
                                            XPDFAttributes atts,
                                            XPDFErrorHandler errHandler)
    {
        // No op
        return null;
    }

    public void fromXPDFCharacters(char[] ch, int start, int length, XPDFErrorHandler errHandler)
    {
        // No op
    }

    public void fromXPDFEndElement(String elementName, XPDFErrorHandler errHandler)
    {
        // No op
    }

    public void fromXPDFEnd(XPDFErrorHandler errHandler)
    {
        // No op
    }
}
