/*
 * Wraps a COS object that must be a name and reads its ASName. getInstance returns null when
 * checkNullCosObject yields null, reuses a cached wrapper for the same object when there is one,
 * and otherwise builds a new one.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosName;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.types.ASName;

public class PDFCosName extends PDFCosObject
{
  protected PDFCosName(final CosObject cosName)
    throws PDFInvalidDocumentException
  {
    super(cosName);
    // The superclass constructor runs first; a non-name object is then rejected, with its class
    // and object number in the message.
    if(!(cosName instanceof CosName)){
      throw new PDFInvalidDocumentException("CosName expected, found"
                                            + cosName.getClass()
                                            + ". Object number of invalid cosObject:" + cosName.getObjNum());
    }
  }

  public static PDFCosName getInstance(final CosObject cosName)
    throws PDFInvalidDocumentException{
    if(null == checkNullCosObject(cosName)){
      return null;
    }
    PDFCosName pdfName = getCachedInstance(cosName, PDFCosName.class);
    if (pdfName == null)
      pdfName = new PDFCosName(cosName);
    return pdfName;
  }

  public ASName nameValue()
  {
    CosObject obj = getCosObject();

    // Returns null instead of throwing if the held object is not a CosName.
    if(!(obj instanceof CosName))
      return null;

    return ((CosName) obj).nameValue();
  }
}
