package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFRuntimeException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosObject;

/**
 * Wraps a function dictionary of a type this package does not evaluate. It can still be read and
 * kept in the document, but apply always fails.
 */
public class PDFFunctionTypeUnknown extends PDFFunction
{
  /** Private constructor. */
  private PDFFunctionTypeUnknown(final CosObject cosObject)
          throws PDFInvalidDocumentException
  {
    super(cosObject);
  }

  /**
   * Static factory method used to construct or retrieve an instance of
   * PDFFunctionTypeUnknown based on the supplied Cos object.
   * @param cosObject (Required.) The underlying Cos object or null.
   * @return An instance of PDFFunctionTypeUnknown or null if cosObject is null.
   */
  public static PDFFunctionTypeUnknown getInstance(final CosObject cosObject)
  throws PDFInvalidDocumentException, PDFIOException,
  PDFSecurityException
  {
    if (checkNullCosObject(cosObject) == null)
    {
      return null;
    }

    // An existing wrapper for this Cos object is reused; a new one is built only on a cache miss.
    PDFFunctionTypeUnknown result =
            PDFCosObject.getCachedInstance(cosObject,
                                           PDFFunctionTypeUnknown.class);
    if (result == null)
    {
      result = new PDFFunctionTypeUnknown(cosObject);
    }
    return result;
  }

  /**
   * The function is not of a supported type, so<br>
   * calling apply will throw an exception.
   */
  @Override
  public double[] apply(final double[] values)
  {
    // This is a runtime exception because apply declares no checked exceptions, so any caller that
    // may meet such a function must catch it.
    throw new PDFRuntimeException("Unknown function type.");
  }

}
