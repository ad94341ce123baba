/*
 * Converts one file attachment annotation between its PDF form and an XFDF fileattachment element,
 * in either direction. An instance made from an annotation serves export: writeContent reads that
 * annotation and streams SAX events to the handler. An instance made from a document serves
 * import: createAnnotation builds a new annotation from element attributes, places it through
 * setAnnotation and, on success, keeps it in pdfAnnot and its page in curPage. Both directions use
 * the same attribute names, so the file name, dates, hex checksum and size that are written out
 * are the ones read back in.
 */
package com.adobe.pdfjt.services.xfdf.impl;

import com.adobe.pdfjt.core.exceptions.PDFConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFParseException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASDate;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFEmbeddedFile;
import com.adobe.pdfjt.pdf.document.PDFEmbeddedFileInfo;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotation;
import com.adobe.pdfjt.pdf.interactive.annotation.PDFAnnotationFileAttachment;
import com.adobe.pdfjt.services.impl.ServicesUtil;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

final class XfdfFileAttachment extends XFDFAnnotation
{
  /**
   * Export constructor. Since pdfDoc stays null, createAnnotation on this instance returns null at
   * once.
   */
  XfdfFileAttachment(PDFAnnotationFileAttachment pdfAnnot)
  {
    this.pdfAnnot = pdfAnnot;
    this.pdfDoc = null;
  }

  /**
   * Import constructor. pdfAnnot stays null until createAnnotation succeeds, and writeContent
   * casts pdfAnnot, so writeContent must not run before that.
   */
  XfdfFileAttachment(PDFDocument pdfDoc)
  {
    this.pdfDoc = pdfDoc;
    this.pdfAnnot = null;
  }

  @Override
  void writeContent(ContentHandler s, int pageNo) throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException, PDFConfigurationException,
      PDFUnableToCompleteOperationException
  {
    AttributesImpl a = new AttributesImpl();
    // Declared outside the attribute block so that the output step can decide whether to write the
    // embedded stream; it stays null unless the file specification has an embedded file.
    PDFEmbeddedFile f = null;
    PDFEmbeddedFileInfo i = null;

    addCommonAttributes(a, pageNo);
    addMarkupAttributes(a);

    // Each optional property becomes an attribute only when it is present, so absent data yields
    // no attribute rather than an empty one.
    if (((PDFAnnotationFileAttachment)this.pdfAnnot).hasIconName())
      a.addAttribute("", "icon", "icon", "CDATA",
          ((PDFAnnotationFileAttachment)this.pdfAnnot).getIconName());

    if (((PDFAnnotationFileAttachment)this.pdfAnnot).hasFileSpecification())
    {
      PDFFileSpecification spec = ((PDFAnnotationFileAttachment)this.pdfAnnot)
          .requireFileSpecification();
      // The filename bytes go through DocStringDecoder.decode here, and createAnnotation applies
      // DocStringDecoder.encode, so the two directions stay matched.
      if (spec.hasFilename())
        a.addAttribute("", "file", "file", "CDATA", DocStringDecoder.decode(spec
            .getFilename().getBytes()));

      if (spec.hasEmbeddedFile())
      {
        f = spec.getEmbeddedFile();

        if (f.hasMIMEType())
          a.addAttribute("", "mimetype", "mimetype", "CDATA", f.getMIMEType());

        // The file info is reached only through the embedded file, so dates, checksum and size are
        // written only when an embedded file exists and its info is not null.
        i = f.getFileInfo();
        if (i != null)
        {
          if (i.hasModificationDate())
            a.addAttribute("", "modification", "modification", "CDATA", i
                .getModificationDate().asString());

          if (i.hasCreationDate())
            a.addAttribute("", "creation", "creation", "CDATA", i
                .getCreationDate().asString());

          // The checksum bytes are written as hex text, which createAnnotation turns back into
          // bytes with fromHexString.
          if (i.hasChecksum())
            a.addAttribute("", "checksum", "checksum", "CDATA",
                ServicesUtil.toHexString(i.getCheckSum().getBytes()));

          if (i.hasSize())
            a.addAttribute("", "size", "size", "CDATA", Integer.toString(i
                .getSize()));
        }
      }
    }

    try
    {
      s.startElement("", "fileattachment", "fileattachment", a);

      // Plain contents are written only when writeRichContents reports that it wrote nothing.
      if (!writeRichContents(s))
        writeContents(s);

      createXFDFExData3DMarkup(s);

      // f is set only when the specification had an embedded file, so an attachment that merely
      // names a file gets no data element.
      if (f != null)
        writeDataElement(s, f.getFileStream());

      s.endElement("", "fileattachment", "fileattachment");
      s.characters(lineBreak, 0, 1);
    }
    catch (SAXException e)
    {
      // SAX failures are rewrapped so that callers see only the exception types this method
      // declares.
      throw new PDFUnableToCompleteOperationException(
          "Unable to create XFDF element", e);
    }
  }

  @Override
  PDFAnnotation createAnnotation(Attributes a) throws PDFIOException,
      PDFInvalidParameterException, PDFInvalidDocumentException,
      PDFSecurityException
  {
    // Only an instance built from a document can create annotations; an export instance yields
    // null.
    if (this.pdfDoc == null) return null;

    int idx = -1;
    int ppage = -1;

    PDFAnnotationFileAttachment annot;

    annot = PDFAnnotationFileAttachment.newInstance(this.pdfDoc);
    // Cleared first so that every early return or failed placement yields null instead of an
    // annotation from an earlier call.
    this.pdfAnnot = null;

    ppage = fillCommonAttributes(annot, a);
    // A negative page from fillCommonAttributes means the element could not be tied to a page, so
    // null is returned and the new annotation is dropped.
    if (ppage < 0) return this.pdfAnnot;

    fillMarkupAttributes(annot, a);

    // icon
    if ((idx = findAttribute("icon", a)) >= 0)
      annot.setIconName(a.getValue(idx));

    // file
    if ((idx = findAttribute("file", a)) >= 0)
    {
      // The procure calls fetch or create the file specification, embedded file and file info, so
      // each attribute block works whatever subset of attributes is present, and each block writes
      // its object back onto the annotation.
      PDFFileSpecification spec = annot.procureFileSpecification();
      spec.setFileName(DocStringDecoder.encode(a.getValue(idx)));
      annot.setFileSpecification(spec);
    }

    // mimetype
    if ((idx = findAttribute("mimetype", a)) >= 0)
    {
      PDFEmbeddedFile f = annot.procureFileSpecification()
          .procureEmbeddedFile();
      f.setMIMEType(ASName.create(a.getValue(idx)));
      annot.setEmbeddedFile(f);
    }

    // modification
    if ((idx = findAttribute("modification", a)) >= 0)
    {
      PDFEmbeddedFileInfo i = annot.procureFileInfo();

      try
      {
        // A date string that ASDate cannot parse is reported as an invalid parameter, which ends
        // the import of this element.
        i.setModificationDate(new ASDate(a.getValue(idx)));
      }
      catch (PDFParseException e)
      {
        throw new PDFInvalidParameterException(
            "Element attributes are invalid.", e);
      }

      annot.setFileInfo(i);
    }

    // creation
    if ((idx = findAttribute("creation", a)) >= 0)
    {
      PDFEmbeddedFileInfo i = annot.procureFileInfo();

      try
      {
        i.setCreationDate(new ASDate(a.getValue(idx)));
      }
      catch (PDFParseException e)
      {
        throw new PDFInvalidParameterException(
            "Element attributes are invalid.", e);
      }

      annot.setFileInfo(i);
    }

    // checksum
    if ((idx = findAttribute("checksum", a)) >= 0)
    {
      PDFEmbeddedFileInfo i = annot.procureFileInfo();
      i.setCheckSum(ServicesUtil.fromHexString(a.getValue(idx)));

      annot.setFileInfo(i);
    }

    // size
    if ((idx = findAttribute("size", a)) >= 0)
    {
      PDFEmbeddedFileInfo i = annot.procureFileInfo();
      // The size is passed on as the raw attribute string.
      i.setSize(a.getValue(idx));

      annot.setFileInfo(i);
    }

    // This instance adopts the annotation and its page only when setAnnotation accepts it on page
    // ppage; otherwise null is returned.
    if (setAnnotation(annot, ppage))
    {
      this.pdfAnnot = annot;
      this.curPage = ppage;
    }

    return this.pdfAnnot;
  }
}
