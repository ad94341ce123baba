/*
 * Converts a free text annotation to and from an XFDF freetext element. writeContent gathers the
 * common, markup, border, fringe, rotation, justification and callout attributes. It then emits
 * the contents, default appearance, default style, extra data and appearance as children, in that
 * order. createAnnotation reverses this for an instance built from a document: it fills a new
 * annotation from the attributes, applies page rotation when the rotation mode asks for it, and
 * keeps the annotation and its page only if setAnnotation places it. The shared justifications
 * table maps the numeric justification to its attribute word and back.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidXMLException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFreeText;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationLine;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMovie;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class XfdfFreeText extends XFDFAnnotation
{
  /**
   * Export constructor. With pdfDoc null, createAnnotation returns null.
   */
  XfdfFreeText(PDFAnnotationFreeText pdfAnnot)
  {
    this.pdfAnnot = pdfAnnot;
    this.pdfDoc = null;
  }

  /**
   * Import constructor. writeContent casts pdfAnnot, so it must not run until createAnnotation has
   * set that field.
   */
  XfdfFreeText(PDFDocument pdfDoc)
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
    addFringeAttribute(a);

    // Rotation is written only when the annotation reports one, and it is read through whichever
    // of these two types the annotation is.
    if (this.pdfAnnot instanceof PDFAnnotationMovie)
    {
      if (((PDFAnnotationMovie)this.pdfAnnot).hasRotation())
      {
        a.addAttribute("", "rotation", "rotation", "CDATA", Integer
            .toString(((PDFAnnotationMovie)this.pdfAnnot).getRotation()));
      }
    }
    else
    {
      if (this.pdfAnnot instanceof PDFAnnotationFreeText)
      {
        if (((PDFAnnotationFreeText)this.pdfAnnot).hasRotation())
        {
          a.addAttribute("", "rotation", "rotation", "CDATA", Integer
              .toString(((PDFAnnotationFreeText)this.pdfAnnot).getRotation()));
        }
      }
    }

    if (((PDFAnnotationFreeText)this.pdfAnnot).hasJustification())
    {
      int j = ((PDFAnnotationFreeText)this.pdfAnnot).getJustification();
      // The justification is used as an index into justifications, so 1 gives "centered"; values
      // outside 0 to 2 write no attribute.
      if ((j >= 0) && (j < justifications.length))
        a.addAttribute("", "justification", "justification", "CDATA",
            justifications[j]);
    }

    if (((PDFAnnotationFreeText)this.pdfAnnot).hasCallout())
    {
      double[] callout = ((PDFAnnotationFreeText)this.pdfAnnot).getCalloutLine();
      // An empty callout array writes no callout attribute. This also keeps deleteCharAt from
      // running on an empty builder, where lastIndexOf would give -1.
      if (callout.length > 0)
      {
        StringBuilder b = new StringBuilder();
        // Each value is followed by a comma and the last comma is then removed, so {10.0, 20.0,
        // 30.0, 40.0} becomes "10.0,20.0,30.0,40.0".
        for (int i = 0; i < callout.length; i++)
        {
          b.append(callout[i]);
          b.append(",");
        }
        // remove last <comma>
        b.deleteCharAt(b.lastIndexOf(","));

        a.addAttribute("", "callout", "callout", "CDATA", b.toString());
      }

      // The head attribute is checked only inside the callout branch, so line endings are written
      // only when a callout exists.
      if (((PDFAnnotationFreeText)this.pdfAnnot).hasLineEnds())
        a
            .addAttribute("", "head", "head", "CDATA",
                ((PDFAnnotationFreeText)this.pdfAnnot).getLineEnds().asString(
                    true));
    }

    try
    {
      s.startElement("", "freetext", "freetext", a);

      if (!writeRichContents(s))
        writeContents(s);

      writeDefaultAppearance(s);

      writeDefaultStyle(s);

      createXFDFExData3DMarkup(s);

      writeAppearance(s);

      s.endElement("", "freetext", "freetext");
      s.characters(lineBreak, 0, 1);
    }
    catch (SAXException e)
    {
      throw new PDFUnableToCompleteOperationException(
          "Unable to create XFDF element", e);
    }
    catch (PDFInvalidXMLException e)
    {
      // Failures of the default appearance or style XML and failures of SAX output both surface as
      // the one declared exception type.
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

    PDFAnnotationFreeText annot = null;

    annot = PDFAnnotationFreeText.newInstance(this.pdfDoc);
    // Cleared first so that an early return or a failed placement yields null rather than an
    // annotation from an earlier call.
    this.pdfAnnot = null;

    ppage = fillCommonAttributes(annot, a);

    // A negative page means the element could not be tied to a page, so nothing is created.
    if (ppage < 0) return this.pdfAnnot;

    fillCommonAttributes(annot, a);
    fillMarkupAttributes(annot, a);
    fillBorderStyleAttributes(annot, a);
    fillCalloutAttributes(annot, a);
    fillFringeAttribute(annot, a);
    fillIntentAttribute(annot, a);

    // rotation
    if ((idx = findAttribute("rotation", a)) != -1)
    {
      // A rotation value that is not an integer throws NumberFormatException, which is unchecked
      // and propagates out of this method.
      annot.setRotation(Integer.parseInt(a.getValue(idx)));
      // When the rotation mode is OnlyPageRotation or WithPageRotation, the annotation is adjusted
      // to the crop box and rotation of its target page.
      PDFAnnotationRotationEnum e = getRotation2();
      if (e == PDFAnnotationRotationEnum.OnlyPageRotation
          || e == PDFAnnotationRotationEnum.WithPageRotation)
      {
        annot.applyRotation(pdfDoc.requirePages().getPage(ppage).getCropBox(),
            pdfDoc.requirePages().getPage(ppage).getRotation().getValue());
      }
    }

    // justification
    if ((idx = findAttribute("justification", a)) != -1)
    {
      // findStringInArray maps the word back to its index in justifications. Only a non-negative
      // result is applied, so an unknown word leaves the justification unset.
      int j = PDFUtil.findStringInArray(a.getValue(idx), justifications);
      if (j >= 0) annot.setJustification(j);
    }

    // head
    if ((idx = findAttribute("head", a)) >= 0)
    {
      // The head attribute becomes a one-element line ending array.
      PDFAnnotationLine.LineEnding[] lineEnds =
      { PDFAnnotationLine.LineEnding.getInstance(a.getValue(idx)) };
      annot.setLineEnds(lineEnds);
    }

    // The annotation is adopted, along with its page, only when setAnnotation places it on page
    // ppage.
    if (setAnnotation(annot, ppage))
    {
      this.pdfAnnot = annot;
      this.curPage = ppage;
    }

    return this.pdfAnnot;
  }

  // PDFAnnotationFreeText.getJustification() can be treated as an index of
  // the array
  static final String justifications[] =
  { "left", "centered", "right" };

}
