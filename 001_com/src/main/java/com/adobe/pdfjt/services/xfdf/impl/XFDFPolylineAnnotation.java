/*
 * Converts polyline annotations between a PDF document and XFDF, in both directions. An instance
 * built from an existing PDFAnnotationPolyline writes it out through writeContent as a SAX
 * "polyline" element. An instance built from a PDFDocument reads a parsed element's attributes in
 * createAnnotation and places a new polyline on a page. The inherited pdfAnnot, pdfDoc and curPage
 * fields hold the state. Each constructor sets only one of pdfAnnot and pdfDoc and leaves the
 * other null, so each instance serves one direction only.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolyline;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class XFDFPolylineAnnotation extends XFDFAnnotation
{


    /**
     * Export-side constructor. Because pdfDoc stays null, createAnnotation on this instance
     * returns null at once.
     */
    XFDFPolylineAnnotation(PDFAnnotationPolyline polylineAnnot)
    {
        this.pdfAnnot = polylineAnnot;
        this.pdfDoc = null;
    }

    /**
     * Import-side constructor. pdfAnnot starts null and is set only after createAnnotation places
     * an annotation.
     */
    XFDFPolylineAnnotation(PDFDocument pdfDoc)
    {
        this.pdfDoc = pdfDoc;
        this.pdfAnnot = null;
    }

    /**
     * Requires pdfAnnot to be a PDFAnnotationPolyline, because the casts below would otherwise
     * throw ClassCastException.
     */
    @Override
    void writeContent(ContentHandler handler, int pageNumber)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException,
            PDFUnableToCompleteOperationException
    {
        AttributesImpl attrs = new AttributesImpl();

        // Every attribute must be collected before startElement, because SAX takes the attribute
        // set only when the element opens.
        addCommonAttributes(attrs, pageNumber);
        addMarkupAttributes(attrs);
        addBorderAttributes(attrs, true);
        addInteriorColorAttribute(attrs);

        if (((PDFAnnotationPolyline)pdfAnnot).hasLineEnds())
        {
            PDFAnnotationLine.LineEnding[] endings = ((PDFAnnotationPolyline)pdfAnnot).getLineEnds();
            // Head and tail are written only as a pair; an endings array of any other length
            // writes neither.
            if (endings.length == 2)
            {
                // line endings are optional
                attrs.addAttribute("", "head", "head", "CDATA", endings[0].toString());
                attrs.addAttribute("", "tail", "tail", "CDATA", endings[1].toString());
            }
        }

        try
        {
            // Children are written in this fixed order: contents, exdata, appearance, popup, and
            // vertices last. Plain contents are written only when writeRichContents reports that
            // it wrote nothing.
            handler.startElement("", "polyline", "polyline", attrs);
            if (!writeRichContents(handler))
            {
                writeContents(handler);
            }
            this.createXFDFExData3DMarkup(handler);

            writeAppearance(handler);
            writePopup(handler, pageNumber);
            writeVertices(handler);

            handler.endElement("", "polyline", "polyline");
            // One newline after the closing tag separates this element from the next in the
            // output.
            handler.characters(newlineChars, 0, 1);
        }
        catch (SAXException e)
        {
            throw new PDFUnableToCompleteOperationException("Unable to create XFDF element", e);
        }
    }

    @Override
    PDFAnnotation createAnnotation(Attributes attrs)
            throws PDFIOException, PDFInvalidDocumentException, PDFInvalidParameterException,
            PDFSecurityException
    {
        // An export-side instance has no document to build into.
        if (pdfDoc == null)
        {
            return null;
        }

        PDFAnnotationPolyline polylineAnnot = PDFAnnotationPolyline.newInstance(pdfDoc);
        // Clearing pdfAnnot first means that any path where placement does not happen returns null
        // rather than an earlier annotation.
        pdfAnnot = null;

        int pageNumber = fillCommonAttributes(polylineAnnot, attrs);
        // A negative page number skips all remaining filling, and the annotation is never placed,
        // so null is returned.
        if (pageNumber >= 0)
        {
            fillMarkupAttributes(polylineAnnot, attrs);
            fillBorderStyleAttributes(polylineAnnot, attrs);
            fillBorderEffectsAttributes(polylineAnnot, attrs);
            fillInteriorColorAttribute(polylineAnnot, attrs);
            fillIntentAttribute(polylineAnnot, attrs);

            int idx1, idx2;

            // A head without a tail sets nothing, because setLineEnds is called only when both
            // attributes are found.
            if ((idx1 = findAttribute("head", attrs)) >= 0)
            {
                PDFAnnotationLine.LineEnding[] endings = new PDFAnnotationLine.LineEnding[2];
                // line ending is optional
                endings[0] = PDFAnnotationLine.LineEnding.getInstance(attrs.getValue(idx1));

                if ((idx2 = findAttribute("tail", attrs)) >= 0)
                {
                    endings[1] = PDFAnnotationLine.LineEnding.getInstance(attrs.getValue(idx2));
                    polylineAnnot.setLineEnds(endings);
                }
            }

            if ((idx1 = findAttribute("rotation", attrs)) >= 0)
            {
                String rotation = attrs.getValue(idx1);
                if (rotation != null)
                {
                    // Integer.parseInt throws NumberFormatException on non-integer text, and this
                    // method does not catch it.
                    polylineAnnot.setRotation(Integer.parseInt(rotation));
                    // Only the two page-rotation modes mark the rotation as applied; the
                    // polyline's geometry itself is not changed here.
                    PDFAnnotationRotationEnum type = getRotation2();
                    if (type == PDFAnnotationRotationEnum.OnlyPageRotation || type == PDFAnnotationRotationEnum.WithPageRotation)
                    {
                        setRotationApplied(true);
                    }
                }
            }

            // pdfAnnot and curPage are updated only when setAnnotation accepts the annotation on
            // that page.
            if (setAnnotation(polylineAnnot, pageNumber))
            {
                pdfAnnot = polylineAnnot;
                curPage = pageNumber;
            }
        }

        return pdfAnnot;
    }
}
