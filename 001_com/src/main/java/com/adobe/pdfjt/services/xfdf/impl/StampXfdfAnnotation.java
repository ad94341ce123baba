/*
 * Converts between a PDF stamp annotation and an XFDF "stamp" element. Export, on an instance
 * built from a stamp, writes common and markup attributes and, when present, the icon name. It
 * then streams contents, 3D markup, appearance and popup children to a SAX handler. Import, on an
 * instance built from a document, creates a stamp, fills markup data and the icon from the
 * element's attributes, and may rotate it relative to its page. The stamp is returned, with
 * curPage updated, only after setAnnotation accepts it for the page index that
 * fillCommonAttributes produced.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationMovie;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationStamp;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class StampXfdfAnnotation
  extends XFDFAnnotation
{

  /**
   * Export-side instance that wraps an existing stamp for writeContent.
   */
  StampXfdfAnnotation(PDFAnnotationStamp panotstamp)
  {
    super.pdfAnnot = panotstamp;
  }

  /**
   * Import-side instance: createAnnotation needs the document held here, and pdfAnnot stays null
   * until an import succeeds.
   */
  StampXfdfAnnotation(PDFDocument pdfdocument)
    throws PDFIOException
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
    if((super.pdfAnnot instanceof PDFAnnotationMovie) && ((PDFAnnotationMovie)super.pdfAnnot).hasRotation())
      attributesimpl.addAttribute("", "rotation", "rotation", "CDATA", Integer.toString(((PDFAnnotationMovie)super.pdfAnnot).getRotation()));
      // The icon attribute is written only when the annotation dictionary has a Name entry, so
      // stamps without one produce no icon attribute.
      if(super.pdfAnnot.dictionaryContains(ASName.k_Name))
        attributesimpl.addAttribute("", "icon", "icon", "CDATA", ((PDFAnnotationStamp)super.pdfAnnot).getIconNameAsString());
    try
    {
      contenthandler.startElement("", "stamp", "stamp", attributesimpl);
      // Rich contents are preferred, and plain contents are written only when no rich contents
      // were emitted.
      if(!writeRichContents(contenthandler))
        writeContents(contenthandler);
			createXFDFExData3DMarkup(contenthandler);
      // Appearance and popup follow the contents and 3D markup, keeping the same child order as
      // the other markup elements.
      writeAppearance(contenthandler);
      writePopup(contenthandler, i);
      contenthandler.endElement("", "stamp", "stamp");
    }
    catch(SAXException saxexception)
    {
      // SAX failures escape as an unchecked exception that keeps the original cause.
      throw new RuntimeException("Unable to create XFDF element", saxexception);
    }
  }

  @Override
  PDFAnnotation createAnnotation(Attributes attributes)
    throws PDFIOException, PDFInvalidDocumentException, PDFInvalidParameterException, PDFSecurityException
  {
    if(super.pdfDoc == null)
      return null;
    int j = -1;
    PDFAnnotationStamp panotstamp = PDFAnnotationStamp.newInstance(super.pdfDoc);
    // Cleared first so that any failed import returns null instead of a previously stored stamp.
    super.pdfAnnot = null;
    int i;
    // The result doubles as the page index. When it is negative, no attributes beyond the common
    // ones are applied and null is returned.
    if((i = fillCommonAttributes(panotstamp, attributes)) >= 0)
    {
      fillMarkupAttributes(panotstamp, attributes);
      // A present icon attribute is copied as the stamp's icon name. When it is absent, the new
      // stamp keeps whatever icon newInstance gave it.
      if((j = findAttribute("icon", attributes)) >= 0)
        panotstamp.setIconName(attributes.getValue(j));
      int l;
      if((l = findAttribute("rotation", attributes)) != -1)
      {
        String s;
        if((s = attributes.getValue(l)) != null)
        {
          // The value must be a plain integer such as "270". Anything else makes Integer.parseInt
          // throw NumberFormatException out of this method.
          panotstamp.setRotation(Integer.parseInt(s));
          PDFAnnotationRotationEnum pdfannotationrotationenum;
          // Page geometry, meaning the crop box and rotation of page i, is folded in only under
          // these two rotation modes.
          if((pdfannotationrotationenum = getRotation2()) == PDFAnnotationRotationEnum.OnlyPageRotation || pdfannotationrotationenum == PDFAnnotationRotationEnum.WithPageRotation)
            panotstamp.applyRotation(super.pdfDoc.requirePages().getPage(i).getCropBox(), super.pdfDoc.requirePages().getPage(i).getRotation().getValue());
        }
      }
      // The stamp becomes the result, with curPage set to its page, only when setAnnotation
      // reports success.
      if(setAnnotation(panotstamp, i))
      {
        super.pdfAnnot = panotstamp;
        curPage = i;
      }
    }
    return super.pdfAnnot;
  }
}
