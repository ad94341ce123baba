/*
 * Converts a go-to-remote action between its PDF dictionary and the XPDF 'GoToR' element, which
 * sits inside an element named by the caller. Export writes the optional NewWindow attribute, then
 * Dest and File, both of which must exist, then the next actions through the base class. Import
 * sets NewWindow from the start attributes. For each Dest or File child it attaches a fresh
 * destination or file specification and hands back a handler to fill it, and it passes any other
 * child to the base class. At the end it reports each of the two children that never arrived.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoToRemote;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFDestinationExplicit;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.document.XPDFFileSpecification;
import com.adobe.pdfjt.xpdf.model.navigation.XPDFDestinationExplicit;
import com.adobe.pdfjt.xpdf.model.navigation.XPDFDestinationFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
* Reads and writes the XPDF 'GoToR' element of a remote go-to action.
*/
public class XPDFActionGoToRemote extends XPDFAction
{
    /**
     * remoteAction is the same object handed to the base constructor, kept with its specific type
     * for the go-to-remote accessors.
     */
    public XPDFActionGoToRemote(final PDFActionGoToRemote action)
    {
        super(action);
        remoteAction = action;
    }

    @Override
    public void toXPDF(final XPDFContentHandler ch,
                       final String elementName) throws PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException,
                                SAXException
    {
        // The caller's element wraps GoToR, so the end tags are written in reverse: GoToR first,
        // then elementName.
        ch.startElement(elementName);
        final AttributesImpl attrs = new AttributesImpl();

        // NewWindow
        if (remoteAction.hasNewWindow())
        {
            attrs.addAttribute("",
                               "NewWindow",
                               "NewWindow",
                               "CDATA",
                               remoteAction.getNewWindow() ? "true" : "false");
        }

        ch.startElement("GoToR", attrs);
        // Dest
        if (remoteAction.hasDestination())
        {
            (XPDFDestinationFactory.newInstance(remoteAction.getDestination())).toXPDF(ch, "Dest");
        }
        else
        {
            // Export throws rather than write a GoToR without Dest; the File check below does the
            // same.
            throw new PDFInvalidDocumentException("Missing /D key in remote go-to action dict.");
        }
        // File
        if (remoteAction.hasFileSpecification())
        {
            (new XPDFFileSpecification(remoteAction.getFileSpecification())).toXPDF(ch, "File");
        }
        else
        {
            throw new PDFInvalidDocumentException("Missing /F key in remote go-to action dict.");
        }
        super.exportNextToXPDF(ch, elementName);
        ch.endElement("GoToR");
        ch.endElement(elementName);
    }

    @Override
    public void fromXPDFStart(final XPDFAttributes attrs,
                              final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                                       PDFIOException,
                                       PDFSecurityException,
                                       SAXException
    {
        final String str = attrs.getValue("NewWindow");
        if (null != str)
        {
            if (!("true".equals(str)) && !("false".equals(str)))
            {
                // A value other than 'true' or 'false' is reported; the flag is still set
                // afterwards, to false, unless the error handler throws.
                eh.XPDFError("Invalid value ('" + str + "') for 'NewWindow' attribute");
            }
            remoteAction.setNewWindow("true".equals(str));
        }
    }

    @Override
    public XPDFHandler fromXPDFStartElement(final String localName,
                                            final XPDFAttributes attrs,
                                            final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                                                     PDFIOException,
                                                     PDFSecurityException,
                                                     SAXException
    {
        if ("Dest".equals(localName))
        {
            // The skeleton destination is attached before the handler is returned, so content
            // parsed by XPDFDestinationExplicit lands directly on this action.
            final PDFDestinationExplicit pdfDestination = PDFDestinationExplicit.newSkeletonInstance(remoteAction.getPDFDocument());
            remoteAction.setDestination(pdfDestination);

            final XPDFDestinationExplicit newHandler = new XPDFDestinationExplicit(pdfDestination);
            // The handler is flagged as not internal before it sees any content.
            newHandler.setIsInternalDestination(false);

            return newHandler;
        }
        else if ("File".equals(localName))
        {
            // This follows the same pattern as Dest: attach an empty file specification, then let
            // XPDFFileSpecification fill it.
            final PDFFileSpecification newFileSpec = PDFFileSpecification.newSkeletonInstance(remoteAction.getPDFDocument());
            remoteAction.setFileSpecification(newFileSpec);
            return (new XPDFFileSpecification(newFileSpec));
        }
        else
        {
            // Any other child name is left to the base action's handling.
            return super.fromXPDFStartElement(localName, attrs, eh);
        }
    }

    @Override
    public void fromXPDFEnd(final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                       PDFIOException,
                       PDFSecurityException,
                       SAXException
    {
        // Import only reports missing children through eh, whereas export throws for the same
        // gaps.
        if (!remoteAction.hasDestination())
        {
            eh.XPDFError("A 'Dest' child element is required");
        }
        if (!remoteAction.hasFileSpecification())
        {
            eh.XPDFError("A 'File' child element is required");
        }
    }


    private PDFActionGoToRemote remoteAction;
}
