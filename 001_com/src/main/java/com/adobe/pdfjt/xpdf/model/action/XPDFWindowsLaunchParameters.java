/*
 * Converts Windows launch parameters to and from a single XML element that has no children. Its
 * attributes carry Name, Dir, Action and Params, and each may have an _enc companion naming the
 * encoding of its text. Export requires Name, which the exception text calls the /F key, and
 * throws without writing anything if it is absent; the other three are written only when present.
 * Import copies whichever of the four attributes appear, with no check between them. fromXPDFEnd
 * then reports an error when no Name was set. Unlike the action classes, this extends
 * XPDFCosObject directly and handles no child elements.
 */
package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.interactive.action.PDFWindowsLaunchParameters;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFUtils;
import com.adobe.pdfjt.xpdf.model.XPDFCosObject;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XPDFWindowsLaunchParameters extends XPDFCosObject
{
    /**
     * Constructs an XPDFWindowsLaunchParameters with the given PDFWindowsLaunchParameters object.
     */
    public XPDFWindowsLaunchParameters(final PDFWindowsLaunchParameters launchParams)
    {
        // Only the wrapped object is stored; the superclass receives nothing.
        launchParameters = launchParams;
    }

    /**
     * Exports contents to XPDF.
     */
    public void toXPDF(final XPDFContentHandler handler, final String xname)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        AttributesImpl attrs = new AttributesImpl();
        if (launchParameters.hasName()) 
        {
            // The array is reused for each field: index 0 holds the text and index 1 holds its
            // encoding name.
            String[] string = XPDFUtils.asStringToXPDF(launchParameters.getName());
            // An explicit Name_enc is added only for encodings other than ASCII and
            // PDFDocEncoding; the same rule applies to Dir, Action and Params.
            if (!"ASCII".equals(string[1]) && !"PDFDocEncoding".equals(string[1])) 
            {
                attrs.addAttribute("", "Name_enc", "Name_enc", "CDATA", string[1]);
            }
            attrs.addAttribute("", "Name", "Name", "CDATA", string[0]);
            // Dir, Action and Params are tested only inside the Name branch, so none of them can
            // be exported without Name.
            if (launchParameters.hasDir()) 
            {
                string = XPDFUtils.asStringToXPDF(launchParameters.getDir());
                if (!"ASCII".equals(string[1]) && !"PDFDocEncoding".equals(string[1])) 
                {
                    attrs.addAttribute("", "Dir_enc", "Dir_enc", "CDATA", string[1]);
                }
                attrs.addAttribute("", "Dir", "Dir", "CDATA", string[0]);
            }
            if (launchParameters.hasAction()) 
            {
                string = XPDFUtils.asStringToXPDF(launchParameters.getAction());
                if (!"ASCII".equals(string[1]) && !"PDFDocEncoding".equals(string[1])) 
                {
                    attrs.addAttribute("", "Action_enc", "Action_enc", "CDATA", string[1]);
                }
                attrs.addAttribute("", "Action", "Action", "CDATA", string[0]);
            }
            if (launchParameters.hasParams()) 
            {
                string = XPDFUtils.asStringToXPDF(launchParameters.getParams());
                if (!"ASCII".equals(string[1]) && !"PDFDocEncoding".equals(string[1])) 
                {
                    attrs.addAttribute("", "Params_enc", "Params_enc", "CDATA", string[1]);
                }
                attrs.addAttribute("", "Params", "Params", "CDATA", string[0]);
            }
            // The element is emitted only after every attribute is collected, so a failure above
            // leaves no element at all.
            handler.element(xname, attrs);
        } 
        else 
        {
            throw new PDFInvalidDocumentException("Missing /F key in a Windows Launch Parameters dictionary");
        }
    }
    
    /**
     * Handles Start callback for a "WinLaunch" element.
     *
     * @param attributes the XPDFAttributes object associated with this callback
     * @param errorHandler the XPDFErrorHandler object used for reporting errors
     */
    public void fromXPDFStart(final XPDFAttributes attributes, final XPDFErrorHandler errorHandler) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        String name = attributes.getValue("Name");
        if (null != name) 
        {
            // Each value is decoded with its own _enc attribute, so the four fields are
            // independent and their order does not matter.
            launchParameters.setName(XPDFUtils.asStringFromXPDF(name, attributes.getValue("Name_enc"), errorHandler));
        }
        String dir = attributes.getValue("Dir");
        if (null != dir) 
        {
            launchParameters.setDir(XPDFUtils.asStringFromXPDF(dir, attributes.getValue("Dir_enc"), errorHandler));
        }
        String action = attributes.getValue("Action");
        if (null != action) 
        {
            launchParameters.setAction(XPDFUtils.asStringFromXPDF(action, attributes.getValue("Action_enc"), errorHandler));
        }
        String params = attributes.getValue("Params");
        if (null != params) 
        {
            launchParameters.setParams(XPDFUtils.asStringFromXPDF(params, attributes.getValue("Params_enc"), errorHandler));
        }
    }

    /**
     * Handles End callback for an "WinLaunch" element.
     *
     * @param errorHandler the XPDFErrorHandler object used for reporting errors
     */
    public void fromXPDFEnd(final XPDFErrorHandler errorHandler) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        // Only Name is required, so Dir, Action and Params may all be absent without an error.
        if (!launchParameters.hasName())
        {
            errorHandler.XPDFError("Missing 'Name' attribute.");
        }
    }
    
    private PDFWindowsLaunchParameters launchParameters;
}
