/*
 * Converts projection annotations between a PDF document and XFDF, following the same two-way
 * pattern as the other XFDF annotation types. An instance built from a PDFAnnotationProjection
 * writes a "projection" element carrying the common, markup, border and interior-colour
 * attributes. An instance built from a PDFDocument turns parsed attributes into a new projection
 * annotation on a page. Each constructor leaves either pdfAnnot or pdfDoc null, and that choice
 * decides which of the two methods can do any work.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationProjection;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class XFDFProjectionAnnotation extends XFDFAnnotation
{
    /**
     * Export-side constructor. pdfDoc is null, so createAnnotation returns null.
     */
    XFDFProjectionAnnotation(PDFAnnotationProjection projectionAnnot)
    {
        this.pdfAnnot = projectionAnnot;
        this.pdfDoc = null;
    }

    /**
     * Import-side constructor. pdfAnnot is filled in only after a successful createAnnotation.
     */
    XFDFProjectionAnnotation(PDFDocument pdfDoc)
    {
        this.pdfDoc = pdfDoc;
        this.pdfAnnot = null;
    }

    @Override
    void writeContent(ContentHandler handler, int pageNumber)
            throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException,
            PDFUnableToCompleteOperationException
    {
        AttributesImpl attrs = new AttributesImpl();

        // All attributes are collected before the element opens. The true flag passed to
        // addBorderAttributes matches the one polylines use.
        addCommonAttributes(attrs, pageNumber);
        addMarkupAttributes(attrs);
        addBorderAttributes(attrs, true);
        addInteriorColorAttribute(attrs);

        try
        {
            // Here the popup child comes before exdata and appearance, and there are no vertices
            // or line ends.
            handler.startElement("", "projection", "projection", attrs);
            if (!writeRichContents(handler))
            {
                writeContents(handler);
            }
            writePopup(handler, pageNumber);
            this.createXFDFExData3DMarkup(handler);
            writeAppearance(handler);
            handler.endElement("", "projection", "projection");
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
        // Only an import-side instance has a document to create the annotation in.
        if (pdfDoc == null)
        {
            return null;
        }

        PDFAnnotationProjection projectionAnnot = PDFAnnotationProjection.newInstance(pdfDoc);
        // Resetting pdfAnnot makes every path where placement does not happen return null.
        pdfAnnot = null;

        int pageNumber = fillCommonAttributes(projectionAnnot, attrs);
        // A negative page number leaves the new annotation unplaced and unfilled beyond the common
        // attributes.
        if (pageNumber >= 0)
        {
            fillMarkupAttributes(projectionAnnot, attrs);
            fillBorderStyleAttributes(projectionAnnot, attrs);
            fillBorderEffectsAttributes(projectionAnnot, attrs);
            fillInteriorColorAttribute(projectionAnnot, attrs);
            fillIntentAttribute(projectionAnnot, attrs);

            // Only on successful placement do pdfAnnot and curPage change.
            if (setAnnotation(projectionAnnot, pageNumber))
            {
                pdfAnnot = projectionAnnot;
                curPage = pageNumber;
            }
        }
        return pdfAnnot;
    }
}
