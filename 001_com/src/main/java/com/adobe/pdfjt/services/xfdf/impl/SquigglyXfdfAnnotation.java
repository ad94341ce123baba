/*
 * Converts between a PDF squiggly annotation and an XFDF "squiggly" element. Export, from an
 * instance built around an annotation, writes common and markup attributes plus the coords
 * attribute, then streams contents, 3D markup, appearance and popup children to a SAX handler.
 * Import, from an instance built around a document, creates a squiggly in that document and fills
 * it from the element's attributes, including coords and an optional rotation. It then passes the
 * annotation to setAnnotation for the page index that fillCommonAttributes returned. The new
 * annotation and its page are stored in the inherited fields only when setAnnotation succeeds.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquiggly;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class SquigglyXfdfAnnotation
  extends XFDFAnnotation
{
  
  /**
   * Export-side instance: with no document held, createAnnotation returns null.
   */
  SquigglyXfdfAnnotation(PDFAnnotationSquiggly pdfannotationsquiggly)
  {
    super.pdfAnnot = pdfannotationsquiggly;
    super.pdfDoc = null;
  }

  /**
   * Import-side instance: pdfAnnot is set only by a successful createAnnotation.
   */
  SquigglyXfdfAnnotation(PDFDocument pdfdocument)
  {
    super.pdfDoc = pdfdocument;
    super.pdfAnnot = null;
  }

  @Override
  void writeContent(ContentHandler contenthandler, int i)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
  {
    AttributesImpl attributesimpl = new AttributesImpl();
    addCommonAttributes(attributesimpl, i);
    addMarkupAttributes(attributesimpl);
    // Coords carry the marked text regions and are written only for this kind of markup, not for
    // shapes such as squares.
    addCoordsAttribute(attributesimpl);
    try
    {
      contenthandler.startElement("", "squiggly", "squiggly", attributesimpl);
      // Plain contents are a fallback, written only when no rich contents were emitted.
      if(!writeRichContents(contenthandler))
        writeContents(contenthandler);
			createXFDFExData3DMarkup(contenthandler);
      writeAppearance(contenthandler);
      writePopup(contenthandler, i);
      contenthandler.endElement("", "squiggly", "squiggly");
      // Emits one character of newlineChars after the closing tag.
      contenthandler.characters(newlineChars, 0, 1);
    }
    catch(SAXException saxexception)
    {
      // Wraps SAX errors in the library's checked exception so callers handle a single failure
      // type.
      throw new PDFUnableToCompleteOperationException("Unable to create XFDF element", saxexception);
    }
  }

  @Override
  PDFAnnotation createAnnotation(Attributes attributes)
    throws PDFIOException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFSecurityException
  {
    if(super.pdfDoc == null)
      return null;
    int j = -1;
    PDFAnnotationSquiggly pdfannotationsquiggly = PDFAnnotationSquiggly.newInstance(super.pdfDoc);
    // Reset so that a failed import returns null instead of a stale annotation.
    super.pdfAnnot = null;
    int i;
    // A negative page index means the common attributes could not be placed, so nothing more is
    // filled and null is returned.
    if((i = fillCommonAttributes(pdfannotationsquiggly, attributes)) >= 0)
    {
      fillCommonAttributes(pdfannotationsquiggly, attributes);
      fillMarkupAttributes(pdfannotationsquiggly, attributes);
      fillCoordAttribute(pdfannotationsquiggly, attributes);
      int l;
      if((l = findAttribute("rotation", attributes)) != -1)
      {
        String s;
        if((s = attributes.getValue(l)) != null)
        {
          // A value such as "180" sets rotation 180. A non-numeric value makes Integer.parseInt
          // throw NumberFormatException.
          pdfannotationsquiggly.setRotation(Integer.parseInt(s));
          PDFAnnotationRotationEnum pdfannotationrotationenum;
          // Page-relative rotation from page i's crop box and rotation value is applied only for
          // these two modes returned by getRotation2.
          if((pdfannotationrotationenum = getRotation2()) == PDFAnnotationRotationEnum.OnlyPageRotation || pdfannotationrotationenum == PDFAnnotationRotationEnum.WithPageRotation)
            pdfannotationsquiggly.applyRotation(super.pdfDoc.requirePages().getPage(i).getCropBox(), super.pdfDoc.requirePages().getPage(i).getRotation().getValue());
        }
      }
      // setAnnotation decides whether the annotation is kept. On false, both the result and
      // curPage stay as they were.
      if(setAnnotation(pdfannotationsquiggly, i))
      {
        super.pdfAnnot = pdfannotationsquiggly;
        curPage = i;
      }
    }
    return super.pdfAnnot;
  }

}
