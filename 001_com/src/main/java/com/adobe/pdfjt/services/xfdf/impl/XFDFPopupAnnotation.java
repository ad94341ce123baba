/*
 * Handles popup annotations, which XFDF nests under a parent markup annotation rather than
 * treating as standalone elements. On export, writeContent emits an empty "popup" element with the
 * common attributes and an optional open flag. On import, an instance is built from the
 * XFDFAnnotation that was just created and copies that object's annotation, document and page.
 * createAnnotation then makes a new popup, links it to that parent in both directions, and places
 * it on the parent's page.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMarkup;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPopup;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class XFDFPopupAnnotation extends XFDFAnnotation
{


    XFDFPopupAnnotation(PDFAnnotationPopup annotPopup)
    {
        this.pdfAnnot = annotPopup;
        this.pdfDoc = null;
    }

    /**
     * pdfAnnot here is the parent annotation. If it is null, the getPDFDocument call throws
     * NullPointerException, so this constructor suits only a parent whose createAnnotation
     * produced an annotation.
     */
    XFDFPopupAnnotation(XFDFAnnotation annot)
    {
        this.pdfAnnot = annot.pdfAnnot;
        this.pdfDoc = pdfAnnot.getPDFDocument();
        this.curPage = annot.getCurPage();
    }

    @Override
    void writeContent(ContentHandler handler, int pageNumber)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
            PDFUnableToCompleteOperationException
    {
        AttributesImpl attrs = new AttributesImpl();

        addCommonAttributes(attrs, pageNumber);

        if (((PDFAnnotationPopup)pdfAnnot).hasOpenState())
        {
            // A true state is written as "yes" and a false one as "no". With no stored state, the
            // attribute is left out.
            attrs.addAttribute("", "open", "open", "CDATA",
                    ((PDFAnnotationPopup)pdfAnnot).getOpenState() ? "yes" : "no");
        }

        try
        {
            // A popup element has no children, so it is closed straight away.
            handler.startElement("", "popup", "popup", attrs);
            handler.endElement("", "popup", "popup");
        }
        catch (SAXException e)
        {
            throw new PDFUnableToCompleteOperationException("Unable to create XFDF element", e);
        }
    }

    @Override
    PDFAnnotation createAnnotation(Attributes attrs)
            throws PDFIOException, PDFInvalidParameterException,
            PDFInvalidDocumentException, PDFSecurityException
    {
        if (pdfDoc == null)
        {
            return null;
        }

        PDFAnnotationPopup popupAnnot = null;
        // Without a parent annotation there is nothing to attach to, so nothing is created and
        // null is returned.
        if (pdfAnnot != null)
        {
            popupAnnot = PDFAnnotationPopup.newInstance(pdfDoc);

            // The returned page number is not used; the popup is placed on curPage, the page
            // copied from the parent.
            fillCommonAttributes(popupAnnot, attrs);

            int idx;

            if ((idx = findAttribute("open", attrs)) != -1)
            {
                // The raw attribute text goes straight to setOpenState without being mapped from
                // "yes" or "no" first.
                popupAnnot.setOpenState(attrs.getValue(idx));
            }

            // set popup parent as the last annotation
            popupAnnot.setParent(pdfAnnot);
            // The popup is linked to the parent and returned whatever setAnnotation reports.
            setAnnotation(popupAnnot, curPage);
            ((PDFAnnotationMarkup)pdfAnnot).setPopup(popupAnnot);
        }

        return popupAnnot;
    }

}
