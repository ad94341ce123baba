package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCaret;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Implementation class for an Caret Annotation
 */
final class XFDFCaretAnnotation extends XFDFAnnotation
{
    /**
     * create an instance from a PDF Annotation, the PDFDocument object member is set to null
     * @param pdfAnnot
     *            PDF Annotation to wrap.
     *
     */
    XFDFCaretAnnotation(PDFAnnotationCaret pdfAnnot)
    {
        this.pdfAnnot = pdfAnnot;
        pdfDoc = null;
    }

    /**
     * create an instance from a PDFDocument, the PDFAnnotation object member is set to null
     * @param pdfDoc
     *            PDF Document
     *
     */
    XFDFCaretAnnotation(PDFDocument pdfDoc)
    {
        this.pdfDoc = pdfDoc;
        pdfAnnot = null;
    }
    /**
     * Writes the wrapped caret annotation as an XFDF caret element.
     * 
     * @param contentHandler
     *            handler receiving the XFDF content
     * @param pageIndex
     *            a zero-based page index number
     * @exception PDFInvalidDocumentException
     *                if the PDF document is invalid
     * @exception PDFIOException
     *                if an I/O error occurs while extracting the data
     * @exception PDFSecurityException
     *                if a security error occurs while extracting the data
     * @exception PDFConfigurationException
     *                if an error occurs while extracting the data due to a
     *                configuration problem
     * @exception PDFUnableToCompleteOperationException
     *                if the XFDF element cannot be created
     */
    @Override
    void writeContent(ContentHandler contentHandler, int pageIndex)
            throws PDFInvalidDocumentException, PDFIOException,
            PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
    {
        AttributesImpl atts = new AttributesImpl();

        // Attribute order follows the shared helpers: common attributes first, then markup, then
        // fringe.
        addCommonAttributes(atts, pageIndex);
        addMarkupAttributes(atts);
        addFringeAttribute(atts);
        // Symbol and rotation are written as alternatives, so rotation is emitted only when the
        // caret has no symbol.
        if (((PDFAnnotationCaret)this.pdfAnnot).hasSymbol())
        {
            ASName symbolVal = ((PDFAnnotationCaret)this.pdfAnnot).getSymbol();
            if (symbolVal != null)
            {
                atts.addAttribute("", "symbol",
                        "symbol", "CDATA", symbolVal.asString(true));
            }
        }
        else if ( (this.pdfAnnot instanceof PDFAnnotationCaret) && ((PDFAnnotationCaret)this.pdfAnnot).hasRotation())
        {
            atts.addAttribute("", "rotation",
                    "rotation", "CDATA",
                    Integer.toString(((PDFAnnotationCaret)this.pdfAnnot).getRotation()));
        }
        try
        {
            contentHandler.startElement("", "caret",
                    "caret", atts);
            // Plain contents are written only when no rich contents were written, so the element
            // never carries both.
            if (!writeRichContents(contentHandler))
            {
                writeContents(contentHandler);
            }
            createXFDFExData3DMarkup(contentHandler);
            // Unlike circle, caret output includes a default-appearance element before the
            // appearance stream.
            writeDefaultAppearance(contentHandler);
            writeAppearance(contentHandler);

            writePopup(contentHandler, pageIndex);
            contentHandler.endElement("", "caret",
                    "caret");
            // A newline follows each element so that annotations appear one per line.
            contentHandler.characters(newlineChars, 0, 1);
        }
        catch (SAXException saxEx)
        {
            throw new PDFUnableToCompleteOperationException(
                    "Unable to create XFDF element", saxEx);
        }
        catch (PDFInvalidXMLException xe)
        {
            throw new PDFUnableToCompleteOperationException(
                    "Unable to create XFDF element", xe);
        }
    }

    /**
     * Creates a caret annotation in the document from the attributes of an
     * XFDF caret element.
     */
    @Override
    PDFAnnotation createAnnotation(Attributes atts)
        throws PDFIOException,
            PDFInvalidDocumentException,
            PDFInvalidParameterException,
            PDFSecurityException
    {
        // Only an instance built from a PDFDocument can create annotations; one wrapping an
        // existing annotation returns null.
        if (pdfDoc == null)
        {
            return null;
        }

        int idx;
        int pgNum = -1;

        PDFAnnotationCaret pdfCaret = PDFAnnotationCaret.newInstance(pdfDoc);
        // pdfAnnot stays null unless the annotation is actually placed, so every failure path
        // returns null.
        pdfAnnot = null;

        // fillCommonAttributes returns the target page index; a negative value means no page was
        // resolved and nothing is created.
        if ((pgNum = fillCommonAttributes(pdfCaret, atts)) >= 0)
        {
            fillCommonAttributes(pdfCaret, atts);
            fillMarkupAttributes(pdfCaret, atts);
            fillFringeAttribute(pdfCaret, atts);

            if ((idx = findAttribute("symbol", atts)) >= 0)
            {
                pdfCaret.setSymbol(ASName.create(atts.getValue(idx)));
            }
            if ((idx = findAttribute("rotation", atts)) >= 0)
            {
                String strVal = atts.getValue(idx);
                if (strVal != null)
                {
                    // Integer.parseInt throws an unchecked NumberFormatException for a non-numeric
                    // rotation, and that escapes this method.
                    pdfCaret.setRotation(Integer.parseInt(strVal));
                    // In the two page-rotation modes, the caret is turned to match the target page
                    // using that page's crop box and rotation.
                    PDFAnnotationRotationEnum rotationType = getRotation2();
                    if ( (rotationType == PDFAnnotationRotationEnum.OnlyPageRotation) ||
                         (rotationType == PDFAnnotationRotationEnum.WithPageRotation) )
                    {
                        // Rotate annotation to match page rotation
                        pdfCaret.applyRotation(pdfDoc.requirePages().getPage(pgNum).getCropBox(), pdfDoc.requirePages().getPage(pgNum).getRotation().getValue());
                    }
                }
            }

            // The new caret and its page are recorded only when it was added to the page.
            if (setAnnotation(pdfCaret, pgNum))
            {
                pdfAnnot = pdfCaret;
                curPage = pgNum;
            }
        }
        return pdfAnnot;
    }
}
