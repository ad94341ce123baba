package com.adobe.pdfjt.xpdf.model.action;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.interactive.action.PDFEmbeddedTarget;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFUtils;
import com.adobe.pdfjt.xpdf.model.XPDFCosObject;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Maps an embedded target to XPDF and back. Its entries become attributes, and a nested target
 * becomes a Target child of the same type. Each level is handled by a new instance, so nesting
 * depth follows the data.
 */
public class XPDFEmbeddedTarget extends XPDFCosObject
{
    /**
     * Constructs an XPDFEmbeddedTarget with the given PDFEmbeddedTarget object.
     */
    public XPDFEmbeddedTarget(final PDFEmbeddedTarget embeddedTarget)
    {
        this.embeddedTarget = embeddedTarget;
    }

    /**
     * Generates XML element for this object and adds it to the XML
     * document using the provided handler.
     *
     * @param handler the XPDFContentHandler object used for document events
     * @param xname the name of the element to write
     */
    public void toXPDF(final XPDFContentHandler handler, final String xname)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        AttributesImpl attrs = new AttributesImpl();
        // Relationship is always written. P becomes "Parent" and any other name becomes "Child".
        attrs.addAttribute("", "Relationship", "Relationship", "CDATA", 
            embeddedTarget.getRelationship().equals(ASName.k_P) ? "Parent" : "Child");
        ASString filename = embeddedTarget.getName();
        if (null != filename) 
        {
            String[] filenameStrings = XPDFUtils.asStringToXPDF(filename);
            // The encoding is written only when it is neither ASCII nor PDFDocEncoding, so plain
            // file names carry no Filename_enc attribute.
            if (!"ASCII".equals(filenameStrings[1]) && !"PDFDocEncoding".equals(filenameStrings[1])) 
            {
                attrs.addAttribute("", "Filename_enc", "Filename_enc", "CDATA", filenameStrings[1]);
            }
            attrs.addAttribute("", "Filename", "Filename", "CDATA", filenameStrings[0]);
        }
        // A page index of -1 means none, so PageNum is omitted. The annotation index follows the
        // same rule.
        if (embeddedTarget.getPageIndex() != -1) 
        {
            attrs.addAttribute("", "PageNum", "PageNum", "CDATA", 
                    String.valueOf(embeddedTarget.getPageIndex()));
        }
        String annotName = embeddedTarget.getAnnotationName();
        if (null != annotName) 
        {
            attrs.addAttribute("", "AnnotName", "AnnotName", "CDATA", annotName);
        }
        int annotKARValue = embeddedTarget.getAnnotationIndex();
        if (annotKARValue != -1) 
        {
            attrs.addAttribute("", "AnnotNum", "AnnotNum", "CDATA", 
                    String.valueOf(annotKARValue));
        }
        // The element is started only after all attributes are collected, because the attribute
        // set is passed when the element starts.
        handler.startElement(xname, attrs);
        // The nested chain is written recursively and ends when a target has no embedded target.
        PDFEmbeddedTarget subTarget = embeddedTarget.getEmbeddedTarget();
        if (null != subTarget) 
        {
            XPDFEmbeddedTarget subXPDF = new XPDFEmbeddedTarget(subTarget);
            subXPDF.toXPDF(handler, "Target");
        }
        handler.endElement(xname);
    }

    /**
     * Handles Start callback for an "EmbeddedTarget" element.
     *
     * @param attributes the XPDFAttributes object associated with this callback
     * @param errorHandler the XPDFErrorHandler object used for reporting errors
     */
    public void fromXPDFStart(final XPDFAttributes attributes, final XPDFErrorHandler errorHandler) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        String relationship = attributes.getValue("Relationship");
        if (null != relationship) 
        {
            // Only "Parent" maps to P; any other value, for example "child", maps to C. An absent
            // attribute leaves the relationship unchanged.
            embeddedTarget.setRelationship("Parent".equals(relationship) ? ASName.k_P : ASName.k_C);
        }
        String filespec = attributes.getValue("Filename");
        if (null != filespec) 
        {
            embeddedTarget.setName(XPDFUtils.asStringFromXPDF(filespec, attributes.getValue("Filename_enc"), errorHandler));
        }
        String pageNum = attributes.getValue("PageNum");
        if (null != pageNum) 
        {
            embeddedTarget.setPageIndex(Integer.parseInt(pageNum));
        }
        String annotName = attributes.getValue("AnnotName");
        if (null != annotName) 
        {
            embeddedTarget.setAnnotationName(annotName);
        }
        String annotNum = attributes.getValue("AnnotNum");
        if (null != annotNum) 
        {
            embeddedTarget.setAnnotationIndex(Integer.parseInt(annotNum));
        }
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
    public XPDFHandler fromXPDFStartElement(final String name, final XPDFAttributes attributes, final XPDFErrorHandler errorHandler) 
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
    {
        if ("Target".equals(name)) 
        {
            // The new target is attached before its handler is returned, so the child's callbacks
            // fill the object the parent already refers to.
            PDFEmbeddedTarget trg = PDFEmbeddedTarget.newInstance(embeddedTarget.getPDFDocument());
            embeddedTarget.setEmbeddedTarget(trg);
            return new XPDFEmbeddedTarget(trg);
        } 
        else 
        {
            // Any other child name is not recognized here.
            return null;
        }
    }
    
    private PDFEmbeddedTarget embeddedTarget;
}
