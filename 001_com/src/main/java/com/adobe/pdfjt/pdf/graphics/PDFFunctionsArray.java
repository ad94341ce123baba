package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * An array of function dictionaries. Each element gets its class from PDFFunctionFactory, based on
 * that element's own dictionary, not on this list.
 */
public class PDFFunctionsArray extends PDFCosArrayList<PDFFunction>
{
  private PDFFunctionsArray(final CosObject cosObject)
          throws PDFInvalidDocumentException
  {
    super(cosObject);
  }

  /**
   * Creates an empty array in the given document. No element is added here.
   */
  public static PDFFunctionsArray newInstance(
    final PDFDocument pdfDocument)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    final CosArray cosArray = PDFCosObject.newCosArray(pdfDocument);

    final PDFFunctionsArray newFunctionsArray =
    new PDFFunctionsArray(cosArray);
    return newFunctionsArray;
  }

  /**
   * Static factory method used to construct or retrieve an instance of
   * PDFFunctionsArray based on the supplied Cos object.
   * @param cosObject (Required.) The underlying Cos object or null.
   * @return An instance of PDFFunctionsArray or null if cosObject is null.
   */
  public static PDFFunctionsArray getInstance(final CosObject cosObject)
          throws PDFInvalidDocumentException
  {
    if (checkNullCosObject(cosObject) == null)
    {
      return null;
    }

    // An existing wrapper for this Cos object is reused; a new one is built only on a cache miss.
    PDFFunctionsArray result =
            PDFCosObject.getCachedInstance(cosObject,
                                           PDFFunctionsArray.class);
    if (result == null)
    {
      result = new PDFFunctionsArray(cosObject);
    }
    return result;
  }

  /**
   * @param cosObject (Required.) The Cos object of the subscripted item.
   * @return A PDFFunction object instance associated with the input Cos
   * object.
   * @exception PDFInvalidDocumentException
   * @exception PDFIOException
   * @exception PDFSecurityException
   */
  @Override
  protected PDFFunction itemInstantiator(final CosObject cosObject)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    // Going through the factory instead of one subclass lets a single array hold functions of
    // different types, including unknown ones.
    return PDFFunctionFactory.getInstance(cosObject);
  }
}
