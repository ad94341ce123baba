/*
 * Contract for an object that writes itself out as XPDF XML and rebuilds itself from that XML.
 * During reading, XPDFSAXHandler keeps these handlers on a stack. The top handler is asked for a
 * child handler for each nested element, receives character data, and is told when a child element
 * ends. Each child handler gets a start call with its attributes and an end call when its own
 * element closes.
 */
package com.adobe.pdfjt.xpdf;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;

import org.xml.sax.SAXException;

public interface XPDFHandler
{
    void toXPDF(XPDFContentHandler ch, String pdfBase) throws
        SAXException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

    void fromXPDFStart(
        XPDFAttributes attribs, XPDFErrorHandler errorHandler)
            throws
               PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               SAXException;

    /**
     * Returns the handler for a child element, or null to keep the current handler for that
     * element. A returned handler gets fromXPDFStart next, and attributes read by either call
     * count as used.
     */
    XPDFHandler fromXPDFStartElement(
        String localName,
        XPDFAttributes attribs,
        XPDFErrorHandler errorHandler)
            throws
                PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException,
                SAXException;

    void fromXPDFCharacters(char[] data, int offset, int length,
        XPDFErrorHandler errorHandler)
            throws
                PDFInvalidDocumentException,
                PDFIOException,
                PDFSecurityException,
                SAXException;

    void fromXPDFEndElement(String localName, XPDFErrorHandler errorHandler)
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            SAXException;

    /**
     * Called once on a handler when the element that produced it closes, before the parent's
     * fromXPDFEndElement.
     */
    void fromXPDFEnd(XPDFErrorHandler errorHandler)
        throws
            PDFInvalidDocumentException,
            PDFIOException,
            PDFSecurityException,
            SAXException;
}
