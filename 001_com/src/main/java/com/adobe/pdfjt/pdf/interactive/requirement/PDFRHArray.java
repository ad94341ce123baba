/*
 * Wraps a PDF array of requirement handler dictionaries as a typed list. newInstance creates an
 * empty array in a document, and getInstance wraps an existing one, reusing a cached wrapper when
 * there is one. The list base class calls itemInstantiator to turn each element into a
 * PDFRequirementHandler.
 */
package com.adobe.pdfjt.pdf.interactive.requirement;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFRHArray extends PDFCosArrayList<PDFRequirementHandler>
{
  private PDFRHArray(CosObject cos) throws PDFInvalidDocumentException
  {
    super(cos);
  }

  public static PDFRHArray newInstance(final PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    final CosArray a = PDFCosObject.newCosArray(doc);
    final PDFRHArray pa = new PDFRHArray(a);
    return pa;
  }

  public static PDFRHArray getInstance(CosObject cos) throws PDFInvalidDocumentException
  {
    // A null input, or anything checkNullCosObject reports as null, yields null rather than a
    // wrapper.
    if (PDFCosObject.checkNullCosObject(cos) == null)
      return null;
    PDFRHArray pa = PDFCosObject.getCachedInstance(cos, PDFRHArray.class);
    if (pa == null)
    {
      pa = new PDFRHArray(cos);
    }
    return pa;
  }

  /**
   * Each element goes through PDFRequirementHandler.getInstance, so a null element gives null and
   * a cached handler wrapper is reused.
   */
  @Override
  protected PDFRequirementHandler itemInstantiator(final CosObject cos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFRequirementHandler.getInstance(cos);
  }
}
