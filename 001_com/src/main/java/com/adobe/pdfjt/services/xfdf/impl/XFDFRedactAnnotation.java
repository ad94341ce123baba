/*
 * Converts redaction annotations between a PDF document and XFDF. On export, writeContent gathers
 * the markup, interior colour, justification, overlay text, repeat flag and coordinates into the
 * attributes of a "redact" element. When the annotation has an RO form XObject, it adds that
 * form's subtype as a mimetype and writes the form's stream as the first child. On import,
 * createAnnotation fills a new PDFAnnotationRedaction from the attributes, builds a form XObject
 * from RO text, applies page rotation to its geometry when the rotation mode asks for it, and
 * places it on the page. As in the other annotation types, each constructor leaves one of pdfAnnot
 * and pdfDoc null.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.PDFRectangle;
import com.adobe.pdfjt.pdf.graphics.xobject.PDFXObjectForm;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRedaction;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class XFDFRedactAnnotation extends XFDFAnnotation
{
    /**
     * Export-side constructor. With pdfDoc null, createAnnotation returns null.
     */
    public XFDFRedactAnnotation(PDFAnnotationRedaction redactAnnot)
    {
        this.pdfAnnot = redactAnnot;
        this.pdfDoc = null;

    }

    /**
     * Import-side constructor. pdfAnnot is set once the new redaction has been placed.
     */
    XFDFRedactAnnotation(PDFDocument pdfDoc)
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

        addCommonAttributes(attrs, pageNumber);
        addMarkupAttributes(attrs);
        addInteriorColorAttribute(attrs);

        if (((PDFAnnotationRedaction)pdfAnnot).hasJustification())
        {
            // The int is written as whole-number text, so a justification of 1 is written as "1".
            attrs.addAttribute("", "justification", "justification", "CDATA",
                    String.valueOf(((PDFAnnotationRedaction)pdfAnnot).getJustification()));

        }
        if (((PDFAnnotationRedaction)pdfAnnot).hasOverlayText())
        {
            // The overlay text is written as stored, with no change.
            attrs.addAttribute("", "overlay-text", "overlay-text", "CDATA",
                    ((PDFAnnotationRedaction)pdfAnnot).getOverlayText());

        }
        // True is written as "yes" and false as an empty string. On import, any value other than a
        // case-insensitive "yes" reads as false, so both values come back correctly.
        if (((PDFAnnotationRedaction)pdfAnnot).hasRepeat())
        {  attrs.addAttribute("", "overlay-text-repeat", "overlay-text-repeat", "CDATA",
                    ((PDFAnnotationRedaction)pdfAnnot).getRepeat()?"yes":"");
        }  

        // Coordinates must be added here, before either startElement call below.
        addCoordsAttribute(attrs);

        try
        {
            // write the RO
            if(((PDFAnnotationRedaction)pdfAnnot).hasRO())
            {
                PDFXObjectForm ro = ((PDFAnnotationRedaction)pdfAnnot).getRO();
                ASName subtype = ro.getSubtype();
                // The mimetype attribute is added only when the form has a subtype, and it must be
                // added before the element opens.
                if(subtype != null)
                {
                    attrs.addAttribute("", "mimetype", "mimetype", "CDATA", subtype.asString());
                }

                handler.startElement("", "redact", "redact", attrs);
                // The RO stream becomes the first child, ahead of exdata, default appearance,
                // appearance and popup.
                writeDataElement(handler, ro.getCosStream());
            }
            else
            {
                // Without an RO, the element opens with the same attributes but has no data child.
                handler.startElement("", "redact", "redact", attrs);
            }
            
            this.createXFDFExData3DMarkup(handler);
            writeDefaultAppearance(handler) ;
            writeAppearance(handler);
            writePopup(handler, pageNumber);
            handler.endElement("", "redact", "redact");
            handler.characters(newlineChars, 0, 1);
        }
        catch (SAXException e)
        {
            throw new PDFUnableToCompleteOperationException("Unable to create XFDF element", e);
        }
        catch (PDFInvalidXMLException e)
        {
            // XML errors raised while writing the data element are wrapped the same way as SAX
            // errors.
            throw new PDFUnableToCompleteOperationException("Unable to create XFDF element", e);
        }
    }

    @Override
    PDFAnnotation createAnnotation(Attributes attrs)
            throws PDFIOException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFSecurityException
    {
        if (pdfDoc == null)
        {
            // Only an import-side instance can build an annotation.
            return null;
        }

        PDFAnnotationRedaction redactAnnot = PDFAnnotationRedaction.newInstance(pdfDoc);
        // Cleared so that every path where placement does not happen returns null.
        pdfAnnot = null;

        int pageNumber = fillCommonAttributes(redactAnnot, attrs);
        // A negative page number skips all of the attribute handling below, and null is returned.
        if (pageNumber >= 0)
        {
            fillMarkupAttributes(redactAnnot, attrs);
            fillBorderStyleAttributes(redactAnnot, attrs);
            fillInteriorColorAttribute(redactAnnot, attrs);
            fillCaptionAttribute(redactAnnot, attrs);
            fillIntentAttribute(redactAnnot, attrs);
            fillCoordAttribute(redactAnnot, attrs);
            fillInteriorColorAttribute(redactAnnot, attrs);

            int idx;
            if ((idx = findAttribute("RO", attrs)) >= 0)
            {
                try
                {
                    // The attribute text's bytes, taken with the platform default charset by
                    // getBytes, become the content of a new form XObject whose bounding box is all
                    // zeros.
                    String dataString = attrs.getValue(idx);
                    InputByteStream dataStream = null;

                    // A null or empty RO value creates no form and leaves the annotation without
                    // one.
                    if (dataString != null && dataString.length() != 0)
                    {
                        try
                        {
                            dataStream = pdfDoc.getStreamManager().
                                    getInputByteStream(dataString.getBytes());

                            //set some default values for a form xobject
                            PDFRectangle bbox = PDFRectangle.newInstance(pdfDoc, 0.0, 0.0, 0.0, 0.0);
                            PDFXObjectForm form = PDFXObjectForm.newInstance(pdfDoc, bbox, null, dataStream);

                            redactAnnot.setRO(form);
                        }
                        finally
                        {
                           // The stream is closed whether or not the form was created, and any
                           // IOException from this block is rethrown as PDFIOException.
                           if(dataStream!=null)dataStream.close();
                        }
                    }
                }
                catch (IOException e)
                {
                    throw new PDFIOException(e);
                }
            }
            
            if((idx = findAttribute("overlay-text", attrs))  >=0)
            {
               redactAnnot.setOverlayText(attrs.getValue(idx));
            }

            if((idx = findAttribute("overlay-text-repeat", attrs))  >=0)
            {
                boolean bRepeat = false;
                // The comparison ignores case, so "YES" gives true, while "no" or an empty value
                // gives false.
                if ((attrs.getValue(idx)).toString().equalsIgnoreCase("yes"))
                {
                    bRepeat = true;
                }
                redactAnnot.setRepeat(bRepeat);
            }

             if((idx = findAttribute("defaultappearance", attrs))  >=0)
            {
               redactAnnot.setDA(attrs.getValue(idx));
            }

            if((idx = findAttribute("justification", attrs))  >=0)
            {
                // Integer.parseInt throws NumberFormatException on non-integer text, and this
                // method does not catch it.
                redactAnnot.setJustification( Integer.parseInt(attrs.getValue(idx)));
            }

            if ((idx = findAttribute("rotation", attrs)) >= 0)
            {
                String rotation = attrs.getValue(idx);
                if (rotation != null)
                {
                    redactAnnot.setRotation(Integer.parseInt(rotation));
                    // Unlike the polyline case, the annotation's geometry is actually transformed,
                    // using the crop box and rotation value of the target page.
                    PDFAnnotationRotationEnum type = getRotation2();
                    if (type == PDFAnnotationRotationEnum.OnlyPageRotation || type == PDFAnnotationRotationEnum.WithPageRotation)
                    {
                        redactAnnot.applyRotation(pdfDoc.requirePages().getPage(pageNumber).getCropBox(), pdfDoc.requirePages().getPage(pageNumber).getRotation().getValue());
                    }
                }
            }

            // pdfAnnot and curPage are updated only when the page accepts the annotation.
            if (setAnnotation(redactAnnot, pageNumber))
            {
                pdfAnnot = redactAnnot;
                curPage = pageNumber;
            }
        }
        return pdfAnnot;
    }
}
