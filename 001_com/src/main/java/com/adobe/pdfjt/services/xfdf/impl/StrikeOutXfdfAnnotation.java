/*
 * Converts between a PDF strike-out annotation and an XFDF "strikeout" element. Exporting from a
 * wrapped annotation writes common, markup and coords attributes, followed by contents, 3D markup,
 * appearance and popup children, through a SAX handler. Importing into a held document creates a
 * strike-out, fills common, markup and coords data plus an optional rotation, and passes it to
 * setAnnotation. The annotation and its page index are stored in the inherited fields only when
 * setAnnotation succeeds; otherwise the method returns null.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStrikeOut;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class StrikeOutXfdfAnnotation
  extends XFDFAnnotation
{
  /**
   * Export-side instance: pdfDoc is null, so createAnnotation on it returns null at once.
   */
  StrikeOutXfdfAnnotation(PDFAnnotationStrikeOut panotstrikeout)
  {
    super.pdfAnnot = panotstrikeout;
    super.pdfDoc = null;
  }

  /**
   * Import-side instance whose document receives the annotations that createAnnotation creates.
   */
  StrikeOutXfdfAnnotation(PDFDocument pdfdocument)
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
    // Coords hold the struck-out text regions, and this element type carries them alongside the
    // common and markup attributes.
    addCoordsAttribute(attributesimpl);
    try
    {
      contenthandler.startElement("", "strikeout", "strikeout", attributesimpl);
      // When writeRichContents wrote nothing, the plain contents are written instead.
      if(!writeRichContents(contenthandler))
        writeContents(contenthandler);
			createXFDFExData3DMarkup(contenthandler);
      writeAppearance(contenthandler);
      writePopup(contenthandler, i);
      contenthandler.endElement("", "strikeout", "strikeout");
      // Writes one character of newlineChars after the closing tag.
      contenthandler.characters(newlineChars, 0, 1);
    }
    catch(SAXException saxexception)
    {
      // SAX errors are converted to the library's checked exception, with the cause kept.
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
    PDFAnnotationStrikeOut panotstrikeout = PDFAnnotationStrikeOut.newInstance(super.pdfDoc);
    // Cleared up front so that every unsuccessful path returns null.
    super.pdfAnnot = null;
    int i;
    // This value is the target page index used by getPage and setAnnotation below. If it is
    // negative, the method returns null without filling anything else.
    if((i = fillCommonAttributes(panotstrikeout, attributes)) >= 0)
    {
      fillCommonAttributes(panotstrikeout, attributes);
      fillMarkupAttributes(panotstrikeout, attributes);
      fillCoordAttribute(panotstrikeout, attributes);
      int l;
      if((l = findAttribute("rotation", attributes)) != -1)
      {
        String s;
        if((s = attributes.getValue(l)) != null)
        {
          // For example, "90" becomes rotation 90. A non-integer string makes Integer.parseInt
          // throw NumberFormatException.
          panotstrikeout.setRotation(Integer.parseInt(s));
          PDFAnnotationRotationEnum pdfannotationrotationenum;
          // Only in these two modes is the rotation adjusted against page i's crop box and page
          // rotation.
          if((pdfannotationrotationenum = getRotation2()) == PDFAnnotationRotationEnum.OnlyPageRotation || pdfannotationrotationenum == PDFAnnotationRotationEnum.WithPageRotation)
            panotstrikeout.applyRotation(super.pdfDoc.requirePages().getPage(i).getCropBox(), super.pdfDoc.requirePages().getPage(i).getRotation().getValue());
        }
      }
      // curPage and the result change only when setAnnotation accepts the annotation.
      if(setAnnotation(panotstrikeout, i))
      {
        curPage = i;
        super.pdfAnnot = panotstrikeout;
      }
    }
    return super.pdfAnnot;
  }

}
