package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionTransition;
import com.adobe.pdfjt.pdf.interactive.navigation.PDFTransition;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.model.navigation.XPDFTransition;

import org.xml.sax.SAXException;

/**
 * Maps a transition action to XPDF and back. The action's required transition dictionary is
 * carried as a Trans element, and a missing one is rejected on export and reported on import.
 */
public class XPDFActionTransition extends XPDFAction
{
    /**
     * Constructs an XPDFActionTransition with the given PDFActionTransition object.
     */
    public XPDFActionTransition(final PDFActionTransition transitionAction)
    {
        super(transitionAction);
        this.transitionAction = transitionAction;
    }
    
    /**
     * Exports contents to XPDF.
     */
    public void toXPDF(final XPDFContentHandler handler, final String xname)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        handler.startElement(xname);
        // The transition is written as a nested Trans element inside this Trans element. It is
        // given no wrapper name, so its attributes sit on the child that import reads.
        handler.startElement("Trans");
            if (transitionAction.hasTrans())
            {
               XPDFTransition trans = new XPDFTransition(transitionAction.getTrans());
               trans.toXPDF(handler, null);
            }
            else
            {
               // Nothing is written for the transition when /Trans is absent; the export stops
               // here.
               throw new PDFInvalidDocumentException("Missing /Trans key in transition action dict.");
            }
            super.exportNextToXPDF(handler, xname);
        handler.endElement("Trans");
        handler.endElement(xname);
    }
    
    /**
     * Handles Start callback for a child element.
     *
     * @param name the name of the child element
     * @param attributes the XPDFAttributes object associated with this callback
     * @param errorHandler the XPDFErrorHandler object used for reporting errors
     *
     * @return an XPDFHandler object to use for the element's Start callback, or 
     * null if the name is not recognized as a child
     */
    public XPDFHandler fromXPDFStartElement(
        final String name, final XPDFAttributes attributes, final XPDFErrorHandler errorHandler) 
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        if ("Trans".equals(name)) 
        {
            // The new transition is attached before its handler is returned, so the child's
            // callbacks fill the object the action refers to. A second Trans child replaces the
            // first.
            PDFTransition trans = PDFTransition.newInstance(transitionAction.getPDFDocument());
            try 
            {
                transitionAction.setTrans(trans);
            } 
            catch (PDFInvalidParameterException e) 
            {
                // setTrans can reject the value. That rejection is rethrown as an invalid document
                // so this method keeps its declared exceptions.
                throw new PDFInvalidDocumentException(e);
            }
            return new XPDFTransition(trans);
        } 
        else 
        {
            return super.fromXPDFStartElement(name, attributes, errorHandler);
        }
    }

    /**
     * Handles End callback for an "Action" element.
     *
     * @param errorHandler the XPDFErrorHandler object used for reporting errors
     */
    public void fromXPDFEnd(final XPDFErrorHandler errorHandler) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        // Checked at the end because the transition only arrives through a child element.
        if (!transitionAction.hasTrans())
        {
            errorHandler.XPDFError("One 'Trans' child element is required");
        }
   }
   
    private PDFActionTransition transitionAction;
}
