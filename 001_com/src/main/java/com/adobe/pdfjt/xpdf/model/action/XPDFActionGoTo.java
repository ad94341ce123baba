/*
 * Handles the go-to action in XML, whose content is a destination. Export writes the caller's
 * element with a 'GoTo' element inside it, then the destination as a 'Dest' element through the
 * handler XPDFDestinationFactory returns, then any 'Next' list. Import builds an explicit
 * destination for a 'Dest' child and passes other children to XPDFAction. At the end it reports if
 * no destination was set.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoTo;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationExplicit;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.navigation.XPDFDestinationExplicit;
import com.adobe.pdfjt.xpdf.model.navigation.XPDFDestinationFactory;

import org.xml.sax.SAXException;

public class XPDFActionGoTo extends XPDFAction
{
    public XPDFActionGoTo(PDFActionGoTo action)
    {
        super(action);
        this.goToAction = action;
    }

    @Override
    public void toXPDF(XPDFContentHandler out, String elementName)
        throws SAXException,
               PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException
    {
        out.startElement(elementName);
        out.startElement("GoTo");
        if (goToAction.hasDestination())
        {
            XPDFDestinationFactory
                .newInstance(goToAction.getDestination())
                .toXPDF(out,
                        "Dest");

            // The 'Next' list is written after 'Dest', inside the 'GoTo' element.
            super.exportNextToXPDF(out, elementName);
        }
        else
        {
            // Throws, after the opening elements have already been written, when the action has no
            // /D entry.
            throw new PDFInvalidDocumentException("Missing /D key in " +
                                                  "go-to action dict.");
        }

        out.endElement("GoTo");
        out.endElement(elementName);
    }

    @Override
    public XPDFHandler fromXPDFStartElement(String elementName,
                                            XPDFAttributes atts,
                                            XPDFErrorHandler errHandler)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               SAXException
    {
        // '/D'
        if ("Dest".equals(elementName))
        {
            // Import always creates an explicit destination and marks it as internal to this
            // document.
            PDFDestinationExplicit dest = PDFDestinationExplicit.newSkeletonInstance(goToAction.getPDFDocument());
            XPDFDestinationExplicit xpdfDest = new XPDFDestinationExplicit(dest);
            xpdfDest.setIsInternalDestination(true);

            // Set on the action before the handler is returned, so fromXPDFEnd sees it even if
            // 'Dest' turns out to be empty.
            goToAction.setDestination(dest);
            return xpdfDest;
        }
        else
        {
            return super.fromXPDFStartElement(elementName, atts, errHandler);
        }
    }

    @Override
    public void fromXPDFEnd(XPDFErrorHandler errHandler)
        throws PDFInvalidDocumentException,
               PDFIOException,
               PDFSecurityException,
               SAXException
    {
        if (!goToAction.hasDestination())
        {
            // Reported through the error handler rather than thrown.
            errHandler.XPDFError("A 'Dest' child element is required");
        }
    }

    private PDFActionGoTo goToAction;
}
