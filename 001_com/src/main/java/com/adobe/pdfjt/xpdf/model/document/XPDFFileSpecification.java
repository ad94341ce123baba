/*
 * Moves a file specification between its PDF model and an XPDF element in both directions. toXPDF
 * writes FSType and Name attributes, adding an _enc companion only for encodings other than ASCII
 * and PDFDocEncoding, and writes an optional Desc child. Reading follows SAX callback order:
 * fromXPDFStart takes the attributes, fromXPDFStartElement opens a Desc buffer, fromXPDFCharacters
 * fills it, and fromXPDFEndElement stores the text in the model. The descriptionBuilder field
 * carries state between these callbacks.
 */
package com.adobe.pdfjt.xpdf.model.document;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.core.types.ASString;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;
import com.adobe.pdfjt.xpdf.XPDFHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFAttributes;
import com.adobe.pdfjt.xpdf.impl.XPDFContentHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFErrorHandler;
import com.adobe.pdfjt.xpdf.impl.XPDFUtils;
import com.adobe.pdfjt.xpdf.model.XPDFCosObject;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class models the PDFFileSpecification element of the XPDF layer
 */

public class XPDFFileSpecification extends XPDFCosObject 
{
  /**
   * Model object that is read when writing and updated by the fromXPDF callbacks.
   */
  private PDFFileSpecification fileSpecification;

  /**
   * Constructor
   * <p>
   * @param pdfFileSpecification the PDFFileSpecification objects to model
   */
  public XPDFFileSpecification(final PDFFileSpecification pdfFileSpecification)
  {
    fileSpecification = pdfFileSpecification;
  }
  
  /**
   * Writes the XPDF layer of a PDF File Specification model
   */
  @Override
  public void toXPDF(final XPDFContentHandler xh, final String elementName) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException 
  {
    AttributesImpl atts = new AttributesImpl();

    ASName fsType = fileSpecification.getFSType();
    if(fsType != null)
    {
      // The utility returns a pair: index 0 holds the text form and index 1 holds the name of its
      // encoding.
      String[] fsTypeXPDF = XPDFUtils.asNameToXPDF(fsType);
      // ASCII and PDFDocEncoding values get no FSType_enc attribute; only other encodings are
      // recorded.
      if(!"ASCII".equals(fsTypeXPDF[1]) && !"PDFDocEncoding".equals(fsTypeXPDF[1]) )
      {
        atts.addAttribute("", "FSType_enc",  "FSType_enc", "CDATA", fsTypeXPDF[1]);
      }
      atts.addAttribute("", "FSType",  "FSType", "CDATA", fsTypeXPDF[0]);
    }
    
    ASString filename = fileSpecification.getFilename();
    if(filename != null)
    {
      String[] filenameXPDF = XPDFUtils.asStringToXPDF(filename);
      if(!"ASCII".equals(filenameXPDF[1]) && !"PDFDocEncoding".equals(filenameXPDF[1]))
      {
        atts.addAttribute("", "Name_enc",  "Name_enc", "CDATA", filenameXPDF[1]);
      }
      atts.addAttribute("", "Name",  "Name", "CDATA", filenameXPDF[0]);
    }
    else
    {
      // A missing filename stops the method before any element is started, so no partial element
      // is written.
      throw new PDFInvalidDocumentException("Missing /F in FileSpecification");
    }

    
    // The caller chooses the element name; Desc is the only child this method writes.
    xh.startElement(elementName, atts);

    String description = fileSpecification.getDescription();
    if(description != null)
    {
      xh.startElement("Desc");
      xh.characters(description);
      xh.endElement("Desc");
    }

    xh.endElement(elementName);
  }

  
  /**
   * Non-null only between the start and end of a Desc element; whether it is set decides if
   * character data is kept or checked for whitespace.
   */
  StringBuilder descriptionBuilder = null;
  
  /**
   * Processing of the start of a XPDF layer of a PDF File Specification model
   */  
  @Override
  public void fromXPDFStart(XPDFAttributes attributes, final XPDFErrorHandler xfh) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
  {
    String attributeStr = attributes.getValue("FSType");
    if(attributeStr != null)
    {
      ASName fstype = XPDFUtils.asNameFromXPDF(attributeStr, attributes.getValue("FSType_enc"), xfh);
      fileSpecification.setFSType(fstype);
    }
    
    attributeStr = attributes.getValue("Name");
    if(attributeStr != null)
    {
      ASString name = XPDFUtils.asStringFromXPDF(attributeStr, attributes.getValue("Name_enc"), xfh);
      // The setter receives the value decoded with the Name_enc encoding.
      fileSpecification.setFileName(name);
      
      // Also set the Unicode filename
      fileSpecification.setUnicodeName(attributeStr);
    }
    else
    {
      // A missing Name is reported through the error handler instead of being thrown from here.
      xfh.XPDFError("Missing 'Name' attribute");
    }
  }

  
  /**
   * Processing of start element of the XPDF layer of a PDF File Specification model
   */  
  @Override
  public XPDFHandler fromXPDFStartElement(final String elementName, final XPDFAttributes attributes, final XPDFErrorHandler xfh) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
  {
    // Returning null for Desc keeps this object as the handler for its text; other element names
    // are passed to the error handler, and its result is returned.
    XPDFHandler handler = null;
    
    if("Desc".equals(elementName))
    {
      // A fresh buffer is created for each Desc, so a second Desc replaces the text of the first.
      descriptionBuilder = new StringBuilder();
    }
    else
    {
      handler = xfh.XPDFInvalidElement(elementName);
    }
    
    return handler;
  }

  
  /**
   * Processing of character data of the XPDF layer of a PDF File Specification model
   */  
  @Override
  public void fromXPDFCharacters(final char[] chars, final int start, final int length, final XPDFErrorHandler xfh) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException, SAXException
  {
    if(descriptionBuilder != null)
    {
      // SAX may deliver one text run in several chunks, so chunks are appended rather than
      // assigned.
      descriptionBuilder.append(chars, start, length);
    }
    else
    {
      // Outside a Desc element, only whitespace is accepted without an error.
      xfh.XPDFErrorIfNotWhitespace(chars, start, length);
    }
  }

  
  /**
   * Processing of end element of the XPDF layer of a PDF File Specification model
   */  
  @Override
  public void fromXPDFEndElement(final String elementName, final XPDFErrorHandler xfh) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if("Desc".equals(elementName))
    {
      // Relies on the matching start callback having created the buffer; resetting it to null
      // makes later text go back to the whitespace check.
      fileSpecification.setDescription(descriptionBuilder.toString());
      descriptionBuilder = null;
    }
  }  
}
