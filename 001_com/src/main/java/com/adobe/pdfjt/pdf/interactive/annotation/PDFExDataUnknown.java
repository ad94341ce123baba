/*
 * Concrete PDFExData wrapper that getInstance returns when an external data dictionary has no
 * Subtype or one it does not recognize, reusing a cached wrapper when one exists.
 */
package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

public class PDFExDataUnknown extends PDFExData
{
  private PDFExDataUnknown(CosObject cosObject)
    throws PDFInvalidDocumentException
  {
    super(cosObject);
  }
  
  public static PDFExDataUnknown getInstance(CosObject cosObject)
    throws PDFInvalidDocumentException
  {
    if (PDFCosObject.checkNullCosObject(cosObject) == null) {
      return null;
    }
    PDFExDataUnknown retval = PDFCosObject.getCachedInstance(cosObject, PDFExDataUnknown.class);
    if (retval == null) {
      retval = new PDFExDataUnknown(cosObject);
    }
    return retval;
  }
}
