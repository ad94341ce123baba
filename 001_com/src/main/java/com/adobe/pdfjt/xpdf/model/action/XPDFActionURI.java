/*
 * Converts a URI action to and from XML. Export opens the caller-named element, writes any chained
 * next actions, then an empty URI element with URI, optional URI_enc and optional IsMap
 * attributes; an action lacking a URI throws instead. Import takes URI and IsMap from the
 * attributes given to fromXPDFStart, and fromXPDFEnd reports an error if no URI was set by then.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.action.PDFActionURI;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFUtils;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XPDFActionURI extends XPDFAction
{
    /**
     * Constructs an XPDFActionURI with the given PDFActionURI object.
     */
    public XPDFActionURI(final PDFActionURI actionURI)
    {
        super(actionURI);
        uriAction = actionURI;
    }
    
    /**
     * Exports contents to XPDF.
     */
    public void toXPDF(final XPDFContentHandler handler, final String xname)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        handler.startElement(xname);
            AttributesImpl attrs = new AttributesImpl();
            if (uriAction.hasURI()) 
            {
                // asStringToXPDF returns a pair: index 0 is the text and index 1 is the name of
                // its encoding.
                String[] uriStrings = XPDFUtils.asStringToXPDF(uriAction.getURI());
                // URI_enc is written only for encodings other than ASCII and PDFDocEncoding.
                if (!"ASCII".equals(uriStrings[1]) && !"PDFDocEncoding".equals(uriStrings[1])) 
                {
                    attrs.addAttribute("", "URI_enc", "URI_enc", "CDATA", uriStrings[1]);
                }
                attrs.addAttribute("", "URI", "URI", "CDATA", uriStrings[0]);
                // IsMap sits inside the hasURI branch, so it is never written without a URI.
                if (uriAction.hasIsMap())
                {
                    attrs.addAttribute("", "IsMap", "IsMap", "CDATA", (uriAction.getIsMap() ? "true" : "false"));
                }
            } 
            else 
            {
                throw new PDFInvalidDocumentException("Missing /URI key in a URI action dict.");
            }
            // Next actions are emitted before the URI element here, the reverse of the order the
            // sound action uses.
            super.exportNextToXPDF(handler, xname);
            handler.element("URI", attrs);
        handler.endElement(xname);
    }
    
    /**
     * Handles Start callback for an "Action" element.
     *
     * @param attributes the XPDFAttributes object associated with this callback
     * @param errorHandler the XPDFErrorHandler object used for reporting errors
     */
    public void fromXPDFStart(final XPDFAttributes attributes, final XPDFErrorHandler errorHandler) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        String uri = attributes.getValue("URI");
        if (null != uri) 
        {
            // The text is decoded using the URI_enc attribute alongside it.
            uriAction.setURI(XPDFUtils.asStringFromXPDF(uri, attributes.getValue("URI_enc"), errorHandler));
        }
        String isMap = attributes.getValue("IsMap");
        if (null != isMap) 
        {
            if (!"true".equals(isMap) && !"false".equals(isMap)) 
            {
                errorHandler.XPDFError("Invalid value ('" + isMap + "') for 'IsMap' attribute");
            }
            // As with the other boolean attributes, anything but exactly "true" stores false, even
            // after the error is reported.
            uriAction.setIsMap("true".equals(isMap));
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
        if (!uriAction.hasURI())
        {
            errorHandler.XPDFError("Missing 'URI' attribute");
        }
    }
   
    private PDFActionURI uriAction;
}
