/*
 * Converts between a PDF underline annotation and an XFDF "underline" element. Exporting a wrapped
 * annotation builds common, markup and coords attributes inside the try block, then streams
 * contents, 3D markup, appearance and popup children to a SAX handler. Importing into a held
 * document creates an underline, fills common, markup and coords data plus an optional rotation,
 * and passes it to setAnnotation. The annotation and curPage are updated only when setAnnotation
 * succeeds; otherwise the result is null.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationUnderline;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class UnderlineXfdfAnnotation
  extends XFDFAnnotation
{

  /**
   * Export-side instance: with pdfDoc null, createAnnotation returns null.
   */
  UnderlineXfdfAnnotation(PDFAnnotationUnderline pannotunderline)
  {
    super.pdfAnnot = pannotunderline;
    super.pdfDoc = null;
  }

  /**
   * Import-side instance: pdfAnnot is filled only by a successful createAnnotation.
   */
  UnderlineXfdfAnnotation(PDFDocument pdfdocument)
  {
    super.pdfDoc = pdfdocument;
    super.pdfAnnot = null;
  }

  @Override
  void writeContent(ContentHandler contenthandler, int i)
    throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
  {
    try
    {
      // Building the attributes inside the try block does not change behaviour, because only the
      // SAX calls below throw SAXException.
      AttributesImpl attributesimpl = new AttributesImpl();
      addCommonAttributes(attributesimpl, i);
      addMarkupAttributes(attributesimpl);
      // Coords describe the underlined text regions, as for the other text-markup elements.
      addCoordsAttribute(attributesimpl);
      contenthandler.startElement("", "underline", "underline", attributesimpl);
      // Plain contents are written only when writeRichContents emitted nothing.
      if(!writeRichContents(contenthandler))
        writeContents(contenthandler);
			createXFDFExData3DMarkup(contenthandler);
			writeAppearance(contenthandler);
			writePopup(contenthandler, i);
			contenthandler.endElement("", "underline", "underline");
			// Writes one character of newlineChars after the closing tag.
			contenthandler.characters(newlineChars, 0, 1);
    }
    catch(SAXException saxexception)
    {
      // Converts SAX errors to the library's checked exception, keeping the cause.
      throw new PDFUnableToCompleteOperationException("Unable to create XFDF element", saxexception);
    }
  }

  @Override
  PDFAnnotation createAnnotation(Attributes attributes)
    throws PDFIOException, PDFInvalidParameterException, PDFInvalidDocumentException, PDFSecurityException
  {
    if(super.pdfDoc == null)
      return null;
    int j = -1;
    PDFAnnotationUnderline pannotunderline = PDFAnnotationUnderline.newInstance(super.pdfDoc);
    // Reset so that every path that does not end in a successful setAnnotation returns null.
    super.pdfAnnot = null;
    int i;
    // The page index comes back here. When it is negative, nothing else is filled and the method
    // returns null.
    if((i = fillCommonAttributes(pannotunderline, attributes)) >= 0)
    {
      fillCommonAttributes(pannotunderline, attributes);
      fillMarkupAttributes(pannotunderline, attributes);
      fillCoordAttribute(pannotunderline, attributes);
      int l;
      if((l = findAttribute("rotation", attributes)) != -1)
      {
        String s;
        if((s = attributes.getValue(l)) != null)
        {
          // For example, "270" sets rotation 270. Non-numeric text makes Integer.parseInt throw
          // NumberFormatException.
          pannotunderline.setRotation(Integer.parseInt(s));
          PDFAnnotationRotationEnum pdfannotationrotationenum;
          // Crop box and page rotation of page i are applied only when getRotation2 returns one of
          // these two modes.
          if((pdfannotationrotationenum = getRotation2()) == PDFAnnotationRotationEnum.OnlyPageRotation || pdfannotationrotationenum == PDFAnnotationRotationEnum.WithPageRotation)
            pannotunderline.applyRotation(super.pdfDoc.requirePages().getPage(i).getCropBox(), super.pdfDoc.requirePages().getPage(i).getRotation().getValue());
        }
      }
      // Only an accepted annotation becomes the result and moves curPage to its page.
      if(setAnnotation(pannotunderline, i))
      {
        super.pdfAnnot = pannotunderline;
        curPage = i;
      }
    }
    return super.pdfAnnot;
  }

}
