/*
 * Converts a go-to-embedded action between its PDF dictionary and the XPDF 'GoToE' element,
 * reusing the go-to-remote base only for the constructor chain, next-action export and unknown
 * child elements. On export, toXPDF wraps everything in the caller's element and writes the
 * optional NewWindow attribute. It then writes the mandatory Dest, the optional File and Target,
 * and the next actions. On import, fromXPDFStart reads the attributes, and fromXPDFStartElement
 * hands each child a handler that fills a fresh object already attached to the action. fromXPDFEnd
 * runs last and checks that Dest and at least one of File or Target arrived.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionGoToEmbedded;
import com.adobe.pdfjt.pdf.interactive.action.PDFEmbeddedTarget;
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

public class XPDFActionGoToEmbedded extends XPDFActionGoToRemote
{
    /**
     * Passing the action to the go-to-remote constructor requires PDFActionGoToEmbedded to be a
     * go-to-remote action; the typed copy kept here gives access to embedded-only members such as
     * the target.
     */
    public XPDFActionGoToEmbedded(final PDFActionGoToEmbedded action)
    {
        super(action);

        embeddedAction = action;
    }

    @Override
    public void toXPDF(final XPDFContentHandler ch,
                       final String elementName) throws PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException,
                                SAXException
    {
        ch.startElement(elementName);
        final AttributesImpl attrs = new AttributesImpl();

        // NewWindow
        if (embeddedAction.hasNewWindow())
        {
            // NewWindow is written only when the dictionary holds the key, so a missing entry
            // stays missing instead of becoming false.
            attrs.addAttribute("",
                               "NewWindow",
                               "NewWindow",
                               "CDATA",
                               embeddedAction.getNewWindow() ? "true" : "false");
        }

        ch.startElement("GoToE", attrs);
        // Dest
        if (embeddedAction.hasDestination())
        {
            (XPDFDestinationFactory.newInstance(embeddedAction.getDestination())).toXPDF(ch, "Dest");
        }
        else
        {
            // Dest is the only child export insists on; File and Target are each written only if
            // present.
            throw new PDFInvalidDocumentException("Missing /D key in embedded go-to action dict");
        }
        // File
        if (embeddedAction.hasFileSpecification())
        {
            (new XPDFFileSpecification(embeddedAction.getFileSpecification())).toXPDF(ch, "File");
        }
        // Target
        if (embeddedAction.hasEmbeddedTarget())
        {
            (new XPDFEmbeddedTarget(embeddedAction.getEmbeddedTarget())).toXPDF(ch, "Target");
        }
        // Next actions go inside GoToE, after Target and before both end tags.
        super.exportNextToXPDF(ch, elementName);
        ch.endElement("GoToE");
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
                // For a value such as 'yes' the error is reported and, unless the handler throws,
                // the flag below is then stored as false, because only the exact string 'true'
                // sets it.
                eh.XPDFError("Invalid value ('" + str + "') for 'NewWindow' attribute");
            }
            embeddedAction.setNewWindow("true".equals(str));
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
            // Each known child gets a skeleton object that is attached to the action first and
            // then filled by the returned handler, so the parsed content lands directly on this
            // action.
            final PDFDestinationExplicit pdfDestination = PDFDestinationExplicit.newSkeletonInstance(embeddedAction.getPDFDocument());
            embeddedAction.setDestination(pdfDestination);

            final XPDFDestinationExplicit newHandler = new XPDFDestinationExplicit(pdfDestination);
            // The destination handler is marked as not internal before it parses any Dest content.
            newHandler.setIsInternalDestination(false);

            return newHandler;
        }
        else if ("File".equals(localName))
        {
            final PDFFileSpecification newFileSpec = PDFFileSpecification.newSkeletonInstance(embeddedAction.getPDFDocument());
            embeddedAction.setFileSpecification(newFileSpec);
            return (new XPDFFileSpecification(newFileSpec));
        }
        else if ("Target".equals(localName))
        {
            final PDFEmbeddedTarget pdfET = PDFEmbeddedTarget.newInstance(embeddedAction.getPDFDocument());
            embeddedAction.setEmbeddedTarget(pdfET);
            return (new XPDFEmbeddedTarget(pdfET));
        }
        else
        {
            // This goes to the go-to-remote method, which tests Dest and File again; since those
            // names were caught above, only other names reach the base action's handling.
            return super.fromXPDFStartElement(localName, attrs, eh);
        }
    }

    @Override
    public void fromXPDFEnd(final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                       PDFIOException,
                       PDFSecurityException,
                       SAXException
    {
        if (!embeddedAction.hasDestination())
        {
            eh.XPDFError("A 'Dest' child element is required");
        }
        // Export writes File and Target only when present and never checks for them, but import
        // reports a problem when both are absent.
        if (!embeddedAction.hasFileSpecification() && !embeddedAction.hasEmbeddedTarget())
        {
            eh.XPDFError("One 'File' or 'Target' child element is required");
        }
    }


    private PDFActionGoToEmbedded embeddedAction;
}
