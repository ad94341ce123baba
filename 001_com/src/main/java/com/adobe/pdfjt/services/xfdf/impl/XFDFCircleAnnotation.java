package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationCircle;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Implementation class for an Circle Annotation
 */
final class XFDFCircleAnnotation extends XFDFAnnotation
{
    /**
     * create an instance from a PDF Annotation, the PDFDocument object member is set to null
     * @param pdfAnnot
     *            PDF Annotation to wrap.
     *
     */
    XFDFCircleAnnotation(PDFAnnotationCircle pdfAnnot)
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
    XFDFCircleAnnotation(PDFDocument pdfDoc)
    {
        this.pdfDoc = pdfDoc;
        pdfAnnot = null;
    }
    /**
     * Writes the wrapped circle annotation as an XFDF circle element.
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

        // Attributes come from the shared helpers. The border helper receives true here, and
        // interior color is added for the circle fill.
        addCommonAttributes(atts, pageIndex);
        addMarkupAttributes(atts);
        addBorderAttributes(atts, true);
        addInteriorColorAttribute(atts);
        addFringeAttribute(atts);
        try
        {
            contentHandler.startElement("", "circle",
                    "circle", atts);
            // Plain contents are written only when no rich contents were written.
            if (!writeRichContents(contentHandler))
            {
                writeContents(contentHandler);
            }
            createXFDFExData3DMarkup(contentHandler);
            writeAppearance(contentHandler);
            writePopup(contentHandler, pageIndex);
            contentHandler.endElement("", "circle",
                    "circle");
            // A newline follows each element so that annotations appear one per line.
            contentHandler.characters(newlineChars, 0, 1);
        }
        catch (SAXException saxEx)
        {
            throw new PDFUnableToCompleteOperationException(
                    "Unable to create XFDF element", saxEx);
        }
    }

    /**
     * Creates a circle annotation in the document from the attributes of an
     * XFDF circle element.
     */
    @Override
    PDFAnnotation createAnnotation(Attributes atts)
        throws PDFIOException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFSecurityException
    {
        // Only an instance built from a PDFDocument can create annotations; one wrapping an
        // existing annotation returns null.
        if (pdfDoc == null)
        {
            return null;
        }

        int idx;
        int pgNum = -1;

        PDFAnnotationCircle pdfCircle = PDFAnnotationCircle.newInstance(pdfDoc);
        // pdfAnnot stays null unless placement succeeds, so every failure path returns null.
        pdfAnnot = null;

        // A negative page index from fillCommonAttributes means no page was resolved and no circle
        // is added.
        if ((pgNum = fillCommonAttributes(pdfCircle, atts)) >= 0)
        {
            fillCommonAttributes(pdfCircle, atts);
            fillMarkupAttributes(pdfCircle, atts);
            // Border style and border effects are filled separately, both from the same attribute
            // set.
            fillBorderStyleAttributes(pdfCircle, atts);
            fillBorderEffectsAttributes(pdfCircle, atts);
            fillInteriorColorAttribute(pdfCircle, atts);
            fillFringeAttribute(pdfCircle, atts);
            if ((idx = findAttribute("rotation", atts)) >= 0)
            {
                String strVal = atts.getValue(idx);
                if (strVal != null)
                {
                    // Integer.parseInt throws an unchecked NumberFormatException for a non-numeric
                    // rotation, and that escapes this method.
                    pdfCircle.setRotation(Integer.parseInt(strVal));
                    // In the two page-rotation modes, the circle is turned to match the target
                    // page's crop box and rotation.
                    PDFAnnotationRotationEnum rotationType = getRotation2();
                    if ( (rotationType == PDFAnnotationRotationEnum.OnlyPageRotation) ||
                         (rotationType == PDFAnnotationRotationEnum.WithPageRotation) )
                    {
                        // Rotate annotation to match page rotation
                        pdfCircle.applyRotation(pdfDoc.requirePages().getPage(pgNum).getCropBox(), pdfDoc.requirePages().getPage(pgNum).getRotation().getValue());
                    }
                }
            }
            // The new circle and its page are recorded only when it was added to the page.
            if (setAnnotation(pdfCircle, pgNum))
            {
                pdfAnnot = pdfCircle;
                curPage = pgNum;
            }
        }
        return pdfAnnot;
    }
}
