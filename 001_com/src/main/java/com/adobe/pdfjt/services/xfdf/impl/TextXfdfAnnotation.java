/*
 * Converts between a PDF text (note) annotation and an XFDF "text" element. Export writes common
 * and markup attributes, plus inreplyto, icon, state and statemodel when the note has them, then
 * streams contents, 3D markup, appearance and popup children to a SAX handler. Import creates a
 * note in the held document, copies icon, state, statemodel and an optional rotation from the
 * attributes, and keeps it only if setAnnotation accepts it for the page that fillCommonAttributes
 * returned. getInReplyTo exposes the raw inreplyto attribute value to callers in the shared base
 * class.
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
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationRotationEnum;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationText;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class TextXfdfAnnotation
  extends XFDFAnnotation
{

  /**
   * Export-side instance: pdfDoc stays null, so createAnnotation returns null for it.
   */
  public TextXfdfAnnotation(PDFAnnotationText pannottext)
  {
    super.pdfAnnot = pannottext;
    super.pdfDoc = null;
  }

  /**
   * Import-side instance: pdfAnnot is null until a createAnnotation call succeeds.
   */
  TextXfdfAnnotation(PDFDocument pdfdocument)
  {
    super.pdfDoc = pdfdocument;
    super.pdfAnnot = null;
  }

  @Override
  void writeContent(ContentHandler contenthandler, int i)
    throws PDFIOException, PDFInvalidDocumentException, PDFSecurityException, PDFConfigurationException, PDFUnableToCompleteOperationException
  {
    AttributesImpl attributesimpl = new AttributesImpl();
    addCommonAttributes(attributesimpl, i);
    addMarkupAttributes(attributesimpl);
    // The cast assumes that the wrapped annotation is a text annotation, which holds for the
    // annotation constructor.
    PDFAnnotation pdfannotation = ((PDFAnnotationText)super.pdfAnnot).getInReplyTo();
    // inreplyto is written as the parent annotation's name, and only when the note replies to
    // another annotation.
    if(pdfannotation != null)
    {
			attributesimpl.addAttribute("", "inreplyto", "inreplyto", "CDATA", pdfannotation.getName());
    }
    if((super.pdfAnnot instanceof PDFAnnotationText) && ((PDFAnnotationText)super.pdfAnnot).hasIconName())
			attributesimpl.addAttribute("", "icon", "icon", "CDATA", ((PDFAnnotationText)super.pdfAnnot).getIconName());
    // The state and statemodel attributes appear only when the dictionary has the matching key. A
    // note with a State entry but no StateModel entry gets only the state attribute.
    if(super.pdfAnnot.dictionaryContains(ASName.k_State))
			attributesimpl.addAttribute("", "state", "state", "CDATA", ((PDFAnnotationText)super.pdfAnnot).getState());
		if(super.pdfAnnot.dictionaryContains(ASName.k_StateModel))
			attributesimpl.addAttribute("", "statemodel", "statemodel", "CDATA", ((PDFAnnotationText)super.pdfAnnot).getStateModel());
    
    try
    {
			contenthandler.startElement("", "text", "text", attributesimpl);
      // Rich contents win, and plain contents are the fallback when no rich contents were written.
      if(!writeRichContents(contenthandler))
        writeContents(contenthandler);
			createXFDFExData3DMarkup(contenthandler); 
      writeAppearance(contenthandler);
      writePopup(contenthandler, i);
			contenthandler.endElement("", "text", "text");
      // Emits one character of newlineChars after the closing tag.
      contenthandler.characters(newlineChars, 0, 1);
    }
    catch(SAXException saxexception)
    {
			// SAX failures become the library's checked exception, with the cause preserved.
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
    PDFAnnotationText pannottext = PDFAnnotationText.newInstance(super.pdfDoc);
    // Cleared first so that a failed import returns null instead of a note from an earlier call.
    super.pdfAnnot = null;
    int i;
    // The result is the page index. A negative value stops the import before any note-specific
    // attribute is read, and null is returned.
    if((i = fillCommonAttributes(pannottext, attributes)) >= 0)
    {
      fillMarkupAttributes(pannottext, attributes);
      int l;
      // The icon, state and statemodel attributes are each optional and copied verbatim, and an
      // absent attribute leaves that property as newInstance set it.
      if((l = findAttribute("icon", attributes)) != -1)
				pannottext.setIconName(attributes.getValue(l));
			if((l = findAttribute("state", attributes)) != -1)
				pannottext.setState(attributes.getValue(l));
			if((l = findAttribute("statemodel", attributes)) != -1)
				pannottext.setStateModel(attributes.getValue(l));
      int j1;
      if((j1 = findAttribute("rotation", attributes)) != -1)
      {
        String s;
        if((s = attributes.getValue(j1)) != null)
        {
          // "0", "90" and other integer strings set the rotation directly. A non-numeric value
          // makes Integer.parseInt throw NumberFormatException.
          pannottext.setRotation(Integer.parseInt(s));
          PDFAnnotationRotationEnum pdfannotationrotationenum;
          // Under these two modes the rotation is recomputed from page i's crop box and page
          // rotation. Other modes keep the parsed value as it is.
          if((pdfannotationrotationenum = getRotation2()) == PDFAnnotationRotationEnum.OnlyPageRotation || pdfannotationrotationenum == PDFAnnotationRotationEnum.WithPageRotation)
            pannottext.applyRotation(super.pdfDoc.requirePages().getPage(i).getCropBox(), super.pdfDoc.requirePages().getPage(i).getRotation().getValue());
        }
      }
      // The note becomes the result and curPage moves to its page only on a successful
      // setAnnotation.
      if(setAnnotation(pannottext, i))
      {
        super.pdfAnnot = pannottext;
        curPage = i;
      }
    }
    return super.pdfAnnot;
  }

  /**
   * Returns the raw inreplyto value, for example the name of the annotation being replied to, or
   * null when the attribute is missing. No lookup of the referenced annotation happens here.
   */
  @Override
  protected String getInReplyTo(Attributes attributes)
  {
    int i;
		return (i = findAttribute("inreplyto", attributes)) != -1 ? attributes.getValue(i) : null;
	}
}
