/*
 * Typed list over a PDF array of alternate-image dictionaries. PDFCosArrayList holds the array,
 * and it calls itemInstantiator to turn each raw element into a PDFXObjectAltImage. getInstance
 * wraps an existing array, and newInstance allocates an empty one.
 */
package com.adobe.pdfjt.pdf.graphics.xobject;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

public class PDFXObjectAltImageList extends PDFCosArrayList<PDFXObjectAltImage>
{
  private PDFXObjectAltImageList (CosObject obj) throws PDFInvalidDocumentException
  {
    super (obj);
  }

  /**
   * Returns null for a null COS object. Otherwise it returns the cached wrapper for the array, or
   * a new one.
   */
  public static PDFXObjectAltImageList getInstance (CosObject obj) throws PDFInvalidDocumentException
  {
    if (checkNullCosObject (obj) == null)
    {
      return null;
    }
    PDFXObjectAltImageList tmp = getCachedInstance (obj, PDFXObjectAltImageList.class);
    if (tmp == null)
    {
      tmp = new PDFXObjectAltImageList (obj);
    }
    return tmp;
  }

  /**
   * Each element is wrapped through PDFXObjectAltImage.getInstance, so cached wrappers are reused
   * and a null element becomes null.
   */
  @Override
  protected PDFXObjectAltImage itemInstantiator (CosObject obj) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    return PDFXObjectAltImage.getInstance(obj);
  }

  public static PDFXObjectAltImageList newInstance(PDFDocument pdfDocument) throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
  {
    // The list starts as an empty array in the given document.
    CosArray arrayObj = PDFCosObject.newCosArray(pdfDocument);
    PDFXObjectAltImageList arrayList = new PDFXObjectAltImageList(arrayObj);
    return arrayList;
  }
}
