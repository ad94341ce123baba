package com.adobe.pdfjt.xpdf.model.navigation;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationNamed;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;

import org.xml.sax.SAXException;

/**
 * Support for named PDF Destinations
 */
public class XPDFDestinationNamed
extends XPDFDestination
{
    private PDFDestinationNamed pdfDestinationNamed;

    /**
     * Only writing is handled here. A named destination is emitted as the explicit destination it
     * resolves to.
     */
    public XPDFDestinationNamed(final PDFDestinationNamed pdfDestinationNamed)
    {
        this.pdfDestinationNamed = pdfDestinationNamed;
    }

    /**
     * Adds this named destination as XPDF.
     * <p>
     * The named destination is written as the explicit destination it resolves to.
     *
     * @param xch The XPDF Content handler on which to send SAX2 events.
     * @param tag The name for the XML element representing this PDF Content.
     * @throws PDFInvalidDocumentException
     * @throws PDFIOException
     * @throws PDFSecurityException
     * @throws org.xml.sax.SAXException
     */
    @Override
    public void toXPDF(XPDFContentHandler xch, String tag)
    throws SAXException, PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
        // The name itself is not written, so reading the output back yields an explicit
        // destination in place of the named one.
        XPDFDestinationExplicit d = new XPDFDestinationExplicit(
            pdfDestinationNamed.getExplicitDestination());
        d.toXPDF(xch, tag);
    }
}
