/*
 * Converts a named action between its PDF dictionary and an empty XPDF 'Named' element whose Name
 * attribute carries the action name. Export encodes the name with XPDFUtils into a value and an
 * encoding label. Import turns the Name and optional Name_enc attributes back into an ASName, and
 * the end check reports a missing name.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionNamed;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFUtils;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
* Reads and writes the XPDF 'Named' element of a named action.
*/
public class XPDFActionNamed extends XPDFAction
{
    public XPDFActionNamed(final PDFActionNamed action)
    {
        super(action);
        namedAction = action;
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

        if (namedAction.hasName())
        {
            // name[0] is the text written as Name and name[1] is its encoding label; a label of
            // ASCII or PDFDocEncoding is left implicit, and any other label is written as
            // Name_enc.
            final String[] name = XPDFUtils.asNameToXPDF(namedAction.getName());
            if (!("ASCII".equals(name[1])) && (!"PDFDocEncoding".equals(name[1])))
            {
                attrs.addAttribute("",
                                   "Name_enc",
                                   "Name_enc",
                                   "CDATA",
                                   name[1]);
            }
            attrs.addAttribute("",
                               "Name",
                               "Name",
                               "CDATA",
                               name[0]);
            // Next actions are written before the Named element, both directly inside the caller's
            // element.
            super.exportNextToXPDF(ch, elementName);
            ch.element("Named", attrs);
            ch.endElement(elementName);
        }
        else
        {
            // Export throws when the dictionary has no /N name, so no Named element is produced.
            throw new PDFInvalidDocumentException("Missing /N key in a URI action dict.");
        }
    }

    @Override
    public void fromXPDFStart(final XPDFAttributes attrs,
                              final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                                       PDFIOException,
                                       PDFSecurityException,
                                       SAXException
    {
        final String nameStr = attrs.getValue("Name");
        if (null != nameStr)
        {
            // Name_enc may be absent, in which case null is passed to asNameFromXPDF along with
            // the name text.
            final String encStr = attrs.getValue("Name_enc");
            final ASName name = XPDFUtils.asNameFromXPDF(nameStr, encStr, eh);

            namedAction.setName(name);
        }
    }

    @Override
    public void fromXPDFEnd(final XPDFErrorHandler eh) throws PDFInvalidDocumentException,
                       PDFIOException,
                       PDFSecurityException,
                       SAXException
    {
        // Import leaves the name unset when the Name attribute is missing, so this is where that
        // case is reported.
        if (!namedAction.hasName())
        {
            eh.XPDFError("Missing 'Name' attribute");
        }
    }


    private PDFActionNamed namedAction;
}
