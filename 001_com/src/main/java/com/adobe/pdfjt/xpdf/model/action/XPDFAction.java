/*
 * Wraps a PDFAction as the shared base of the XPDF action handlers and manages its chain of
 * follow-on actions. On export, exportNextToXPDF writes each follow-on action inside a 'Next'
 * element, through the handler chosen by XPDFActionFactory. On import, a 'Next' start element sets
 * processingNextActions so that later child elements are read as action tags. Each such tag
 * creates a skeleton action appended to this one, until the 'Next' end element clears the flag.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.action.PDFAction;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.XPDFCosObject;

import org.xml.sax.SAXException;

public class XPDFAction extends XPDFCosObject
{
    public XPDFAction(PDFAction action)
    {
        this.action = action;
    }

    /**
     * Writes nothing, so an action whose subtype has no handler class of its own leaves no trace
     * in the output.
     */
    @Override
    public void toXPDF(XPDFContentHandler out, String elementName)
    throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             SAXException
    {
    }

    /**
     * No 'Next' element is written when the action has no follow-on actions; each follow-on action
     * is exported with a null element name.
     */
    protected void exportNextToXPDF(XPDFContentHandler out, String elementName) throws PDFInvalidDocumentException,
        PDFIOException, PDFSecurityException, SAXException
    {
        PDFAction.ArrayIterator nextIter =
            action.nextArrayIterator();
        if (nextIter != null && nextIter.hasNext())
        {
            out.startElement("Next");
            while (nextIter.hasNext())
            {
            	XPDFAction nextAction =
                    XPDFActionFactory.newXPDFActionInstance(nextIter.next());
                if (nextAction != null)
                {
                    nextAction.toXPDF(out, null);
                }
            }
            out.endElement("Next");
        }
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
        // Returns no child handler for 'Next' itself; the flag changes how this handler reads the
        // start elements that follow.
        if ("Next".equals(elementName))
        {
            processingNextActions = true;
            return null;
        }
        else if (processingNextActions)
        {
            PDFAction nextAction =
                XPDFActionFactory.newSkeletonInstance(elementName,
                                                      action.getPDFDocument());
            if (nextAction == null)
            {
                return errHandler.XPDFInvalidElement(elementName);
            }
            else
            {
                // The new action is attached before its handler is returned, so that handler fills
                // in an action already in the chain.
                PDFAction.addNextAction(action, nextAction);
                return XPDFActionFactory.newXPDFActionInstance(nextAction);
            }
        }
        else
        {
            return errHandler.XPDFInvalidElement(elementName);
        }
    }

    @Override
    public void fromXPDFEndElement(String elementName, XPDFErrorHandler errHandler)
    throws PDFInvalidDocumentException,
             PDFIOException,
             PDFSecurityException,
             SAXException
    {
        if ("Next".equals(elementName))
        {
            // Clearing the flag makes any later child other than 'Next' an invalid element again.
            processingNextActions = false;
        }

        super.fromXPDFEndElement(elementName, errHandler);
    }

    protected boolean processingNextActions = false;

    private PDFAction action;
}
