/*
 * Receives problems found while reading XPDF XML at three severities, and checks for text that
 * must be whitespace and for elements that are not allowed.
 */
package com.adobe.pdfjt.xpdf.impl;

import com.adobe.pdfjt.xpdf.XPDFHandler;

import org.xml.sax.SAXException;

public interface XPDFErrorHandler
{
    public void XPDFFatalError (String message)
        throws SAXException;
    public void XPDFError (String message)
        throws SAXException;
    public void XPDFWarning (String message)
        throws SAXException;
    /**
     * Returns a handler for the caller to use for the rejected element.
     */
    public XPDFHandler XPDFInvalidElement (String localName)
        throws SAXException;
    public void XPDFErrorIfNotWhitespace (char [] ch, int start, int length)
        throws SAXException;
}
