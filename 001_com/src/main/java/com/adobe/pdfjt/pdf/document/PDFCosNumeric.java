/*
 * Wraps a COS numeric object and reads it as an int, fixed, long, double, Number or plain Object
 * value. getInstance returns null when checkNullCosObject yields null, reuses a cached wrapper if
 * there is one, and otherwise builds one whose constructor rejects non-numeric objects. Each
 * accessor re-reads getCosObject() and, if it is not a CosNumeric, falls back to 0 for primitive
 * results or null for object results.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosNumeric;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;

public class PDFCosNumeric extends PDFCosObject
{


  private PDFCosNumeric(CosObject cosObj)throws PDFInvalidDocumentException
  {
    super(cosObj);
    // The superclass constructor has already run when this type check rejects a non-numeric
    // object.
    if(!(cosObj instanceof CosNumeric)){
      throw new PDFInvalidDocumentException("CosNumeric expected");
    }
  }
  public static PDFCosNumeric getInstance(CosObject cosObj)
    throws PDFInvalidDocumentException{
    if(null == checkNullCosObject(cosObj)){
      return null;
    }
    PDFCosNumeric pdfNumber = getCachedInstance(cosObj, PDFCosNumeric.class);
    if (pdfNumber == null)
      pdfNumber = new PDFCosNumeric(cosObj);
    return pdfNumber;
  }

  public int intValue()
  {
    CosObject cosObject = getCosObject();
    if(!(cosObject instanceof CosNumeric))
      return 0;
    return ((CosNumeric) cosObject).intValue();
  }

  /**
   * Unlike the other accessors, this one can throw PDFCosParseException, passed straight up from
   * CosNumeric.fixedValue.
   */
  public int fixedValue() throws PDFCosParseException
  {
    CosObject cosObject = getCosObject();
    if(!(cosObject instanceof CosNumeric))
      return 0;
    return ((CosNumeric) cosObject).fixedValue();
  }

  public long longValue()
  {
    CosObject cosObject = getCosObject();
    if(!(cosObject instanceof CosNumeric))
      return 0;
    return ((CosNumeric) cosObject).longValue();
  }

  public double doubleValue()
  {
    CosObject cosObject = getCosObject();
    if(!(cosObject instanceof CosNumeric))
      return 0;
    return ((CosNumeric) cosObject).doubleValue();
  }

  public Number numberValue()
  {
    CosObject cosObject = getCosObject();
    // An object result uses null as its fallback, so callers cannot mix it up with a real zero.
    if(!(cosObject instanceof CosNumeric))
      return null;

    return ((CosNumeric) cosObject).numberValue();
  }

  public Object getValue()
  {
    CosObject cosObject = getCosObject();
    if(!(cosObject instanceof CosNumeric))
      return null;

    return ((CosNumeric) cosObject).getValue();
  }
}
