/*
 * Converts a JavaScript action between its PDF dictionary and an XPDF 'JavaScript' element holding
 * a 'Script' child whose text is the code. Export writes the script text and then the next actions
 * inside JavaScript. On import, the Script start tag creates scriptBuilder, and character events
 * append to it while it exists. The Script end tag stores the text on the action and clears the
 * builder. The end check then reports a missing script.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionJavaScript;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;

import org.xml.sax.SAXException;

/**
* Reads and writes the XPDF 'JavaScript' element of a JavaScript action.
*/
public class XPDFActionJavaScript extends XPDFAction
{
    public XPDFActionJavaScript(final PDFActionJavaScript action)
    {
        super(action);
        javaScriptAction = action;
    }

    @Override
    public void toXPDF(final XPDFContentHandler ch,
                       final String elementName) throws PDFInvalidDocumentException,
                                PDFIOException,
                                PDFSecurityException,
                                SAXException
    {
        ch.startElement(elementName);
        ch.startElement("JavaScript", null);

        final String sJSBody = javaScriptAction.getJavaScriptString();
        if (sJSBody != null)
        {
            ch.startElement("Script");
            ch.characters(sJSBody);
            ch.endElement("Script");
            // Next actions follow the Script element inside JavaScript, and they are written only
            // when a script exists, since otherwise export throws below.
            super.exportNextToXPDF(ch, elementName);
        }
        else
        {
            throw new PDFInvalidDocumentException("Missing /JS key in javascript action dict.");
        }

        ch.endElement("JavaScript");
        ch.endElement(elementName);
    }

    @Override
    public void fromXPDFCharacters(final char[] ca,
                                   final int start,
                                   final int length,
                                   final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                                            PDFIOException,
                                            PDFSecurityException,
                                            SAXException
    {
        // scriptBuilder is non-null only between the Script start and end tags, so text elsewhere
        // goes to the base handler. SAX may split one text node over several calls, which is why
        // chunks are appended rather than assigned.
        if (scriptBuilder != null)
        {
            scriptBuilder.append(ca, start, length);
        }
        else
        {
            super.fromXPDFCharacters(ca, start, length, eh);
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
        if ("Script".equals(localName))
        {
            // No child handler is returned, and a fresh builder per Script start tag means a
            // second Script element starts from empty text instead of extending the first.
            scriptBuilder = new StringBuilder();
            return null;
        }
        else
        {
            return super.fromXPDFStartElement(localName, attrs, eh);
        }
    }

    @Override
    public void fromXPDFEndElement(final String localName,
                                   final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                                            PDFIOException,
                                            PDFSecurityException
    {
        if ("Script".equals(localName))
        {
            javaScriptAction.setJavaScript(javaScriptAction.getPDFDocument(),
                                           scriptBuilder.toString());
            // Clearing the builder after the text is stored sends later character events back to
            // the base handler.
            scriptBuilder = null;
        }
        else if ("Next".equals(localName))
        {
            // Ending a Next element clears the inherited processingNextActions flag; other end
            // tags are ignored here.
            processingNextActions = false;
        }
    }

    @Override
    public void fromXPDFEnd(final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                       PDFIOException,
                       PDFSecurityException,
                       SAXException
    {
        // Script
        if (javaScriptAction.getJavaScriptString() == null)
        {
            // This is reported only when the action holds no script string at all, for example
            // when no Script element appeared.
            eh.XPDFError("A 'Script' child element is required");
        }
    }


    private PDFActionJavaScript javaScriptAction;
    private StringBuilder scriptBuilder;
}
