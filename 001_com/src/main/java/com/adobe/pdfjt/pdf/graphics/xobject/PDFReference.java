/*
 * Wraps a reference dictionary whose F entry holds a file specification. getInstance wraps an
 * existing COS object, using the cache when a wrapper already exists, and newInstance creates an
 * empty dictionary in a document. The two accessors move a PDFFileSpecification in and out of the
 * F entry.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosDictionary;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.document.PDFFileSpecification;

public class PDFReference extends PDFCosDictionary
{
  private PDFReference (CosObject obj) throws PDFInvalidDocumentException
  {
    super (obj);
  } 

  /**
   * Returns null for a null COS object. Otherwise it returns the cached wrapper for the object, or
   * a new one.
   */
  public static PDFReference getInstance (CosObject obj) throws PDFInvalidDocumentException
  {
    if (checkNullCosObject (obj) == null)
    {
      return null;
    }
    PDFReference tmp = getCachedInstance (obj, PDFReference.class);
    if (tmp == null)
    {
      tmp = new PDFReference (obj);
    }
    return tmp;
  }

  public static PDFReference newInstance (PDFDocument pdfDocument) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The new dictionary has no F entry until setFileSpecification is called.
    CosDictionary dictionaryObj = PDFCosObject.newCosDictionary(pdfDocument);
    PDFReference dictionary = new PDFReference(dictionaryObj);
    return dictionary;
  }

  /**
   * Reads the raw F value and passes it to PDFFileSpecification.getInstance, which decides how the
   * value is wrapped, including when the entry is missing.
   */
  public PDFFileSpecification getFileSpecification() throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    CosObject obj = getDictionaryCosObjectValue (ASName.k_F);	
    return PDFFileSpecification.getInstance(obj);
  }

  public void setFileSpecification (PDFFileSpecification fileSpec) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    setDictionaryValue(ASName.k_F, fileSpec);
  }
}
