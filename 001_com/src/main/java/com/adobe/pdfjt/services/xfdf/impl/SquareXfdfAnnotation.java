/*
 * Converts between a PDF square annotation and an XFDF "square" element, in both directions. An
 * instance built from an annotation exports it through writeContent. An instance built from a
 * document imports through createAnnotation, which returns null when no document is held. Export
 * gathers common, markup, border, interior-color and fringe attributes, then streams the element
 * and its children to a SAX handler. Import creates a new square in the document, fills it from
 * the element's attributes and may rotate it against its page. It then passes the square to
 * setAnnotation and keeps it in the inherited fields only when that call succeeds.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationSquare;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class SquareXfdfAnnotation
  extends XFDFAnnotation
{

  /**
   * Export-side instance: pdfDoc stays null, so calling createAnnotation on it returns null.
   */
  SquareXfdfAnnotation(PDFAnnotationSquare panotsquare)
  {
    super.pdfAnnot = panotsquare;
    super.pdfDoc = null;
  }

  /**
   * Import-side instance: pdfAnnot stays null until a createAnnotation call succeeds.
   */
  SquareXfdfAnnotation(PDFDocument pdfdocument)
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
    addBorderAttributes(attributesimpl, true);
    addInteriorColorAttribute(attributesimpl);
    addFringeAttribute(attributesimpl);
    try
    {
      // Children are written in a fixed order inside the element: contents, 3D markup data,
      // appearance, then popup.
      contenthandler.startElement("", "square", "square", attributesimpl);
      // Rich contents take precedence, and plain contents are written only when writeRichContents
      // reports that it wrote nothing.
      if(!writeRichContents(contenthandler))
        writeContents(contenthandler);
			createXFDFExData3DMarkup(contenthandler);
      writeAppearance(contenthandler);
      writePopup(contenthandler, i);
      contenthandler.endElement("", "square", "square");
      // Writes one character from the shared newlineChars buffer after the closing tag.
      contenthandler.characters(newlineChars, 0, 1);
    }
    catch(SAXException saxexception)
    {
      // SAX failures are rethrown as the library's checked exception, with the original cause
      // kept.
      throw new PDFUnableToCompleteOperationException("Unable to create XFDF element", saxexception);
    }
  }

  @Override
  PDFAnnotation createAnnotation(Attributes attributes)
    throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException, PDFSecurityException
  {
    if(super.pdfDoc == null)
      return null;
    int j = -1;
    PDFAnnotationSquare panotsquare = PDFAnnotationSquare.newInstance(super.pdfDoc);
    // Clearing the field first makes every path that does not reach a successful setAnnotation
    // return null, rather than an annotation left over from an earlier call.
    super.pdfAnnot = null;
    int i;
		// The returned value is the page index that getPage uses below. A negative value skips all
		// filling, and the method returns null.
		if ((i = fillCommonAttributes(panotsquare, attributes)) >= 0) {
			fillCommonAttributes(panotsquare, attributes);
			fillMarkupAttributes(panotsquare, attributes);
			fillBorderStyleAttributes(panotsquare, attributes);
			fillBorderEffectsAttributes(panotsquare, attributes);
			fillInteriorColorAttribute(panotsquare, attributes);
			fillFringeAttribute(panotsquare, attributes);
			
			int l;
			if((l = findAttribute("rotation", attributes)) != -1)
			{
				String s;
				if((s = attributes.getValue(l)) != null)
				{
					// Integer.parseInt throws NumberFormatException for a non-numeric value: "90"
					// sets rotation 90, but "90deg" fails here.
					panotsquare.setRotation(Integer.parseInt(s));
					PDFAnnotationRotationEnum pdfannotationrotationenum;
					// The page's crop box and rotation are applied only when getRotation2 yields
					// one of these two modes. Otherwise the parsed rotation is stored unchanged.
					if((pdfannotationrotationenum = getRotation2()) == PDFAnnotationRotationEnum.OnlyPageRotation || pdfannotationrotationenum == PDFAnnotationRotationEnum.WithPageRotation)
						panotsquare.applyRotation(super.pdfDoc.requirePages().getPage(i).getCropBox(), super.pdfDoc.requirePages().getPage(i).getRotation().getValue());
				}
			}
			// Only after setAnnotation accepts the square do the result and curPage change.
			if(setAnnotation(panotsquare, i))
			{
				super.pdfAnnot = panotsquare;
				curPage = i;
			}
		}
		return super.pdfAnnot;
  }
}
