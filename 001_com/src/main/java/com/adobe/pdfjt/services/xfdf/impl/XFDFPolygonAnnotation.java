/*
 * Converts polygon annotations to and from the XFDF polygon element. A writer instance wraps an
 * existing PDFAnnotationPolygon, and writeContent emits its attributes and child elements. A
 * parser instance wraps a PDFDocument, and createAnnotation builds a new polygon from element
 * attributes, keeping it in pdfAnnot only when it was placed on a page.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationPolygon;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class handles converting PDFAnnotationPolygon annotations.
 *
 * @see com.adobe.pdfjt.services.xfdf.impl.XFDFAnnotation
 */
final class XFDFPolygonAnnotation extends XFDFAnnotation
{

    /**
     * Constructs an instance of this class for Writer
     *
     * @param annot the PDFAnnotation from which this class is instantiated
     */
    XFDFPolygonAnnotation(PDFAnnotationPolygon annot)
    {
        // With pdfDoc null, createAnnotation returns null for this instance.
        pdfAnnot = annot;
        pdfDoc = null;
    }

    /**
     * Constructs an instance of this class of Parser
     *
     * @param pdfDoc the PDFDocument in which to create the PDFAnnotation
     */
    XFDFPolygonAnnotation(PDFDocument pdfDoc)
    {
        this.pdfDoc = pdfDoc;
        pdfAnnot = null;
    }

    @Override
    void writeContent(ContentHandler handler, int page)
                    throws PDFInvalidDocumentException, PDFIOException,
                    PDFSecurityException, PDFConfigurationException,
                    PDFUnableToCompleteOperationException {

        AttributesImpl attrs = new AttributesImpl();

        addCommonAttributes(attrs, page);
        addMarkupAttributes(attrs);
        addBorderAttributes(attrs, true);
        addInteriorColorAttribute(attrs);

        try {
            handler.startElement("", "polygon", "polygon", attrs);
            // Rich contents take precedence; plain contents are written only when
            // writeRichContents returns false.
            if (!writeRichContents(handler)) {
                writeContents(handler);
            }
            // Child order inside polygon is appearance, popup, 3D markup data, then vertices.
            writeAppearance(handler);
            writePopup(handler, page);
            createXFDFExData3DMarkup(handler);
            writeVertices(handler);

            handler.endElement("", "polygon", "polygon");
            // One newline character follows each polygon element.
            handler.characters(newlineChars, 0, 1);

        } catch (SAXException e) {
            throw new PDFUnableToCompleteOperationException("Unable to create XFDF element",
                                                            e);
        }
    }

    @Override
    PDFAnnotation createAnnotation(Attributes atts)
            throws PDFIOException,
            PDFInvalidDocumentException,
            PDFInvalidParameterException,
            PDFSecurityException {

        if (pdfDoc == null) {  // Writer part, not Parser part
            return null;
        }

        int p = -1;
        int page = -1;
        String value;
        PDFAnnotationPolygon ann  = PDFAnnotationPolygon.newInstance(pdfDoc);
        // Cleared first so that a negative page or a failed setAnnotation returns null instead of
        // an annotation from an earlier call.
        pdfAnnot = null;

        page = fillCommonAttributes(ann, atts);

        // A negative page from fillCommonAttributes skips every other attribute.
        if (page >= 0) {
            fillMarkupAttributes(ann, atts);
            fillBorderStyleAttributes(ann, atts);
            fillBorderEffectsAttributes(ann, atts);
            fillInteriorColorAttribute(ann, atts);
            fillIntentAttribute(ann, atts);

            // rotation must be an integer string, since Integer.parseInt throws
            // NumberFormatException otherwise; after setting it, rotation is marked applied only
            // when getRotation2 gives OnlyPageRotation or WithPageRotation.
            if ((p=findAttribute("rotation", atts)) != -1) {
                       if ((value = atts.getValue(p)) != null) {
                           ann.setRotation(Integer.parseInt(value));
                           PDFAnnotationRotationEnum r = getRotation2();
                           if (r ==  PDFAnnotationRotationEnum.OnlyPageRotation  ||
                               r ==  PDFAnnotationRotationEnum.WithPageRotation ) {
                                   setRotationApplied(true);
                           }
                   }
               }

            // pdfAnnot and curPage are set only when setAnnotation succeeds.
            if (setAnnotation(ann, page)) {
                pdfAnnot = ann;
                curPage = page;
            }
        }

        return pdfAnnot;
    }
}
