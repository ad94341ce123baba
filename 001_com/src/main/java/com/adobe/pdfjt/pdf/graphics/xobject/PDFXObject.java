/*
 * Base wrapper for XObject streams, extended by classes such as PDFThumbnailImage. It gives
 * subclasses a way to write Type XObject (setType), a way to install a Flate output filter
 * (addFlateFilter), and accessors for the AF associated-files entry. Apart from hasType, none of
 * these are called automatically; a subclass or caller must invoke them.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosStream;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecificationList;
import com.adobe.pdfjt.pdf.filters.PDFFilterFlate;
import com.adobe.pdfjt.pdf.filters.PDFFilterList;

public class PDFXObject extends PDFCosStream
{

  protected PDFXObject (CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    super (obj);
  } 

  /**
   * Builds the XObject name with ASName.create and writes it as the Type entry.
   */
  protected void setType () throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    ASName xobjAsName = ASName.create("XObject");
    setDictionaryNameValue (ASName.k_Type, xobjAsName);
  }

  public boolean hasType () throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return dictionaryContains (ASName.k_Type);
  }

  /**
   * Creates a Flate filter with null parameters, puts it as the only entry of a new filter list,
   * and sets that list as this stream's output filters, so the stream data is written
   * Flate-encoded.
   */
  protected void addFlateFilter() throws PDFIOException, PDFSecurityException, PDFInvalidDocumentException
  {
    // <<
    //   .
    //   .
    //   .
    //   (/Filter /FlateDecode)
    //   .
    //   .
    //   . 
    // >>

    PDFDocument doc = getPDFDocument();
    // create flate decode filter
    final PDFFilterFlate filterFlate = PDFFilterFlate.newInstance(doc, null);

    // create filter list with flate decode as entry
    final PDFFilterList filterList = PDFFilterList.newInstance(doc);
    filterList.add(filterFlate);
    // set filter list on this stream
    setOutputFilters(filterList);
  }
  
  /**
   * Reads the raw AF value and lets PDFFileSpecificationList.getInstance wrap it.
   */
  public PDFFileSpecificationList getAssociatedFiles() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject obj = getDictionaryCosObjectValue(ASName.k_AF);
    return PDFFileSpecificationList.getInstance(obj);
  }
  
  public void setAssociatedFiles(PDFFileSpecificationList pdfArray) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryValue(ASName.k_AF, pdfArray);
  }
  
}
