/*
 * Converts a launch action between its PDF dictionary and the XPDF 'Launch' element. Export writes
 * the optional NewWindow attribute, then File and Win, each only when present, then the next
 * actions, all inside the caller's element. Import reads NewWindow and, for each File or Win
 * child, attaches a new file specification or Windows launch parameter object and returns a
 * handler to fill it. At the end it reports when neither child was seen.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionLaunch;
import com.adobe.pdfjt.pdf.interactive.action.PDFWindowsLaunchParameters;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.document.XPDFFileSpecification;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XPDFActionLaunch extends XPDFAction
{
    /**
     * launchAction is the object given to the base class, kept with its specific type for the
     * launch accessors.
     */
    public XPDFActionLaunch(final PDFActionLaunch action)
    {
        super(action);

        launchAction = action;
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
        if (launchAction.hasNewWindow())
        {
            attrs.addAttribute("",
                               "NewWindow",
                               "NewWindow",
                               "CDATA",
                               launchAction.getNewWindow() ? "true" : "false");
        }

        // Export checks neither child, so an action with no File and no Win is written as a Launch
        // element holding only next actions, which import would then report.
        ch.startElement("Launch", attrs);
        // File
        if (launchAction.hasFileSpecification())
        {
            (new XPDFFileSpecification(launchAction.getFileSpecification())).toXPDF(ch, "File");
        }
        // Win
        if (launchAction.hasWindowsLaunchParameters())
        {
            (new XPDFWindowsLaunchParameters(launchAction.getWindowsLaunchParameters())).toXPDF(ch, "Win");
        }
        super.exportNextToXPDF(ch, elementName);
        ch.endElement("Launch");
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
                // For a value such as 'yes' the error is reported and, unless eh throws, NewWindow
                // is then stored as false.
                eh.XPDFError("Invalid value ('" + str + "') for 'NewWindow' attribute");
            }
            launchAction.setNewWindow("true".equals(str));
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
        if ("File".equals(localName))
        {
            // The empty file specification is attached before its handler is returned, so the
            // parsed content ends up on this action.
            final PDFFileSpecification newFileSpec = PDFFileSpecification.newSkeletonInstance(launchAction.getPDFDocument());
            launchAction.setFileSpecification(newFileSpec);
            return (new XPDFFileSpecification(newFileSpec));
        }
        else if ("Win".equals(localName))
        {
            // Win uses newInstance rather than a skeleton, but it follows the same
            // attach-then-fill order.
            final PDFWindowsLaunchParameters newWLP = PDFWindowsLaunchParameters.newInstance(launchAction.getPDFDocument());
            launchAction.setWindowsLaunchParameters(newWLP);
            return (new XPDFWindowsLaunchParameters(newWLP));
        }
        else
        {
            // Other child names go to the base action's handling.
            return super.fromXPDFStartElement(localName, attrs, eh);
        }
    }

    @Override
    public void fromXPDFEnd(final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                       PDFIOException,
                       PDFSecurityException,
                       SAXException
    {
        // Either child alone is enough; only the case with both missing is reported.
        if (!launchAction.hasWindowsLaunchParameters() && !launchAction.hasFileSpecification())
        {
            eh.XPDFError("A 'File' or 'Win' child element is required");
        }
    }


    private PDFActionLaunch launchAction;
}
