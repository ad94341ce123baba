/*
 * Wraps a 3D measurement COS object without adding any keys or accessors of its own, so it offers
 * only what the superclass gives. The constructor is private, so getInstance is the only way to
 * get one. getInstance returns null when checkNullCosObject yields null, and otherwise reuses a
 * cached wrapper for the same object before creating one.
 */
package com.adobe.pdfjt.pdf.multimedia;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

public class PDF3DMeasurementUnknown extends PDF3DMeasurement
{
  private PDF3DMeasurementUnknown(CosObject obj)
      throws PDFInvalidDocumentException
  {
    super(obj);
  }

  public static PDF3DMeasurementUnknown getInstance(CosObject obj)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    if (PDFCosObject.checkNullCosObject(obj) == null)
      return null;

    PDF3DMeasurementUnknown o = PDFCosObject.getCachedInstance(obj,
        PDF3DMeasurementUnknown.class);
    if (o == null)
      o = new PDF3DMeasurementUnknown(obj);

    return o;
  }
}
