/*
 * Wraps a PDF array of requirement dictionaries as a typed list of PDFRequirement, following the
 * same pattern as the handler array. newInstance makes an empty array in the given document, and
 * getInstance wraps an existing one.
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

public class PDFRequirementsArray extends PDFCosArrayList<PDFRequirement>
{
  private PDFRequirementsArray(CosObject cos) throws PDFInvalidDocumentException
  {
    super(cos);
  }
  
  public static PDFRequirementsArray newInstance(final PDFDocument doc) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    final CosArray a = PDFCosObject.newCosArray(doc);
    final PDFRequirementsArray pa = new PDFRequirementsArray(a);
    return pa;
  }

  public static PDFRequirementsArray getInstance(CosObject cos) throws PDFInvalidDocumentException
  {
    if (PDFCosObject.checkNullCosObject(cos) == null)
      return null;
    // A wrapper already cached for this object is returned, and a new one is built only when the
    // cache has none.
    PDFRequirementsArray pa = PDFCosObject.getCachedInstance(cos, PDFRequirementsArray.class);
    if (pa == null)
    {
      pa = new PDFRequirementsArray(cos);
    }
    return pa;
  }

  /**
   * Each element is turned into a requirement wrapper through PDFRequirement.getInstance, which
   * returns null for a null element.
   */
  @Override
  protected PDFRequirement itemInstantiator(final CosObject cos) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFRequirement.getInstance(cos);
  }
}
