/*
 * Base class giving every XPDF model object default handler behaviour, which subclasses override
 * for what they support. Export fails unless overridden. During import, a nested element is passed
 * to the error handler, and its return value becomes the child handler. Character data is accepted
 * only when it is whitespace, and the start, end-element and end callbacks do nothing.
 */
package com.adobe.pdfjt.xpdf.model;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;

import org.xml.sax.SAXException;

public abstract class XPDFCosObject implements XPDFHandler
{
    public void toXPDF(XPDFContentHandler out, String elementName)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               SAXException
    {
        // Throws for any object whose subclass does not provide its own export.
        throw new PDFInvalidDocumentException("Cannot export to XPDF");
    }

    public void fromXPDFStart(XPDFAttributes atts, XPDFErrorHandler errHandler)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               SAXException
    {
        // No op
    }

    public XPDFHandler fromXPDFStartElement(String elementName,
                                            XPDFAttributes atts,
                                            XPDFErrorHandler errHandler)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               SAXException
    {
        // Whatever XPDFInvalidElement returns becomes the handler for the unexpected element's
        // content.
        return errHandler.XPDFInvalidElement(elementName);
    }

    public void fromXPDFEndElement(String elementName, XPDFErrorHandler errHandler)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               SAXException
    {
        // No op
    }

    public void fromXPDFCharacters(char[] ch, int start, int length, XPDFErrorHandler errHandler)
        throws PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException,
                SAXException
    {
        // Text inside an element that carries no text is reported unless it is only whitespace,
        // such as indentation.
        errHandler.XPDFErrorIfNotWhitespace(ch, start, length);
    }

    public void fromXPDFEnd(XPDFErrorHandler errHandler)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               SAXException
    {
        // No op
    }
}
