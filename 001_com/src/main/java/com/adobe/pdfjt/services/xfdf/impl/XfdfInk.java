/*
 * Converts an ink annotation to and from an XFDF ink element, whose inklist child holds one
 * gesture element per path. writeContent formats each path as text using "," and ";" as separators
 * and skips any path that formats to empty. On import, createAnnotation builds the annotation from
 * the attributes. Once that annotation is adopted, stripLeadingSpaces parses each gesture text
 * with the same separators and appends it as a path. Gestures can therefore only be added after
 * createAnnotation has succeeded.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationInk;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFInkList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class XfdfInk extends XFDFAnnotation
{
  /**
   * Export constructor. pdfDoc is null, so createAnnotation returns null.
   */
  XfdfInk(PDFAnnotationInk pdfAnnot)
  {
    this.pdfAnnot = pdfAnnot;
    this.pdfDoc = null;
  }

  /**
   * Import constructor. pdfAnnot stays null until createAnnotation places an annotation.
   */
  XfdfInk(PDFDocument pdfDoc)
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
    addBorderAttributes(a, false);

    try
    {
      s.startElement("", "ink", "ink", a);

      // The inklist element appears only when the dictionary has an InkList entry; an entry with
      // no paths still yields an empty inklist element.
      if (this.pdfAnnot.dictionaryContains(ASName.k_InkList))
      {
        s.characters(lineBreak, 0, 1);
        s.startElement("", "inklist", "inklist", emptyAttributes);

        PDFInkList list = ((PDFAnnotationInk)this.pdfAnnot).getInkList();
        // Each path, in list order, becomes one gesture; writeGesture leaves out any path that
        // formats to an empty string.
        for (int i = 0; i < list.size(); i++)
          writeGesture(s, formatNumberPairs(list.get(i), ",", ";"));

        s.endElement("", "inklist", "inklist");
      }

      if (!writeRichContents(s))
        writeContents(s);

      createXFDFExData3DMarkup(s);

      writePopup(s, pageNo);

      s.endElement("", "ink", "ink");
      s.characters(lineBreak, 0, 1);
    }
    catch (SAXException e)
    {
      throw new PDFUnableToCompleteOperationException(
          "Unable to create XFDF element", e);
    }
  }

  @Override
  PDFAnnotation createAnnotation(Attributes a) throws PDFInvalidDocumentException,
      PDFIOException, PDFInvalidParameterException, PDFSecurityException
  {
    if (this.pdfDoc == null) return null;

    int idx = -1;
    int ppage = -1;

    PDFAnnotationInk annot = null;

    annot = PDFAnnotationInk.newInstance(this.pdfDoc);
    // Cleared so that early returns and a failed placement return null.
    this.pdfAnnot = null;

    ppage = fillCommonAttributes(annot, a);
    if (ppage < 0) return this.pdfAnnot;

    fillCommonAttributes(annot, a);
    fillMarkupAttributes(annot, a);
    fillBorderStyleAttributes(annot, a);

    // A rotation that parses as an integer is stored, and for OnlyPageRotation or WithPageRotation
    // it is applied against the page's crop box and rotation. A non-integer value throws
    // NumberFormatException.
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

    // The annotation is adopted with its page only if setAnnotation accepts it, and that adoption
    // is what later lets stripLeadingSpaces add paths.
    if (setAnnotation(annot, ppage))
    {
      this.pdfAnnot = annot;
      this.curPage = ppage;
    }

    return this.pdfAnnot;
  }

  /**
   * Parses s into one path and appends it to the ink list, creating the list if the annotation has
   * none and then storing it back. It does nothing unless pdfAnnot is an ink annotation, which for
   * an import instance means createAnnotation has succeeded.
   */
  void stripLeadingSpaces(String s) throws PDFInvalidDocumentException,
      PDFIOException, PDFInvalidParameterException, PDFSecurityException
  {
    if (this.pdfAnnot instanceof PDFAnnotationInk)
    {
      PDFAnnotationInk annot = (PDFAnnotationInk)this.pdfAnnot;
      PDFInkList list = annot.procureInkList();
      list.addPath(parseNumberPairs(s, ",", ";", false));
      annot.setInkList(list);
    }
  }

  /**
   * Writes g as the text of one gesture element; an empty g writes nothing.
   */
  void writeGesture(ContentHandler s, String g)
  {
    if (g.length() > 0)
    {
      try
      {
        s.startElement("", "gesture", "gesture", emptyAttributes);
        s.characters(g.toCharArray(), 0, g.length());
        s.endElement("", "gesture", "gesture");
      }
      catch (SAXException e)
      {
        // SAXException is wrapped in an unchecked exception because this method declares no
        // checked exceptions.
        throw new RuntimeException("Unable to create XFDF element", e);
      }
    }
  }
}
