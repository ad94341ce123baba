/*
 * Wraps a COS null object: getInstance wraps an existing CosNull, newInstance first creates one
 * for the document with newCosNull, and neither looks up a cache.
 */
package com.adobe.pdfjt.pdf.document;

import com.adobe.pdfjt.core.cos.CosNull;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;

public class PDFCosNull extends PDFCosObject
{
  private PDFCosNull(final CosNull cosNull)
    throws PDFInvalidDocumentException
  {
    super(cosNull);
  }

  static PDFCosNull getInstance(final CosNull cosNull)
    throws PDFInvalidDocumentException
  {
    return new PDFCosNull(cosNull);
  }
  static PDFCosNull newInstance(final PDFDocument document)
    throws PDFInvalidDocumentException
  {
    CosNull cosNull = newCosNull(document);
    return new PDFCosNull(cosNull);
  }

}
