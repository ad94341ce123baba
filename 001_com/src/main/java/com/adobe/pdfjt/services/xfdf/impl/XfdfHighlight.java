/*
 * Converts a highlight annotation to and from an XFDF highlight element. writeContent emits the
 * common, markup and coordinate attributes, then the contents, extra data, appearance and popup
 * children. For an instance built from a document, createAnnotation fills a new highlight from the
 * attributes, including coordinates and an optional rotation. It keeps the highlight and its page
 * only when setAnnotation places it.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationHighlight;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class XfdfHighlight extends XFDFAnnotation
{
  /**
   * Export constructor. pdfDoc is null, so createAnnotation on this instance returns null.
   */
  XfdfHighlight(PDFAnnotationHighlight pdfAnnot)
  {
    this.pdfAnnot = pdfAnnot;
    this.pdfDoc = null;
  }

  /**
   * Import constructor. writeContent needs pdfAnnot, which is set only once createAnnotation
   * succeeds.
   */
  XfdfHighlight(PDFDocument pdfDoc)
  {
    this.pdfDoc = pdfDoc;
    this.pdfAnnot = null;
  }

  @Override
  void writeContent(ContentHandler s, int pageNo)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
      PDFConfigurationException, PDFUnableToCompleteOperationException
  {
    AttributesImpl a = new AttributesImpl();

    addCommonAttributes(a, pageNo);
    addMarkupAttributes(a);
    addCoordsAttribute(a);

    try
    {
      s.startElement("", "highlight", "highlight", a);

      // Plain contents are the fallback when writeRichContents writes nothing.
      if (!writeRichContents(s))
        writeContents(s);

      createXFDFExData3DMarkup(s);

      writeAppearance(s);

      // The popup is written with the same page number as the highlight itself.
      writePopup(s, pageNo);

      s.endElement("", "highlight", "highlight");
      s.characters(lineBreak, 0, 1);
    }
    catch (SAXException e)
    {
      throw new PDFUnableToCompleteOperationException(
          "Unable to create XFDF element", e);
    }
  }

  @Override
  PDFAnnotation createAnnotation(Attributes a) throws PDFIOException,
      PDFInvalidDocumentException, PDFInvalidParameterException,
      PDFSecurityException
  {
    if (this.pdfDoc == null) return null;

    int idx = -1;
    int ppage = -1;

    PDFAnnotationHighlight annot = null;

    annot = PDFAnnotationHighlight.newInstance(this.pdfDoc);
    // Cleared so that early returns and a failed placement return null.
    this.pdfAnnot = null;

    ppage = fillCommonAttributes(annot, a);

    if (ppage < 0) return this.pdfAnnot;

    fillCommonAttributes(annot, a);
    fillMarkupAttributes(annot, a);
    fillCoordAttribute(annot, a);

    // A rotation that parses as an integer is stored. When the rotation mode is OnlyPageRotation
    // or WithPageRotation, it is also applied against the target page's crop box and rotation. A
    // non-integer value throws NumberFormatException.
    if ((idx = findAttribute("rotation", a)) >= 0)
    {
      String s = a.getValue(idx);
      if (s != null)
      {
        annot.setRotation(Integer.parseInt(s));
        PDFAnnotationRotationEnum e = getRotation2();
        if (e == PDFAnnotationRotationEnum.OnlyPageRotation
            || e == PDFAnnotationRotationEnum.WithPageRotation)
        {
          annot.applyRotation(
              pdfDoc.requirePages().getPage(ppage).getCropBox(),
              pdfDoc.requirePages().getPage(ppage).getRotation().getValue());
        }
      }
    }

    // The highlight is adopted with its page only if setAnnotation accepts it.
    if (setAnnotation(annot, ppage))
    {
      this.pdfAnnot = annot;
      this.curPage = ppage;
    }

    return this.pdfAnnot;
  }
}
