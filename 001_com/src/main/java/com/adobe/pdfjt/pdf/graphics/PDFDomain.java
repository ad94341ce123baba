/*
 * Gives list access to a function's Domain array, with one number per element. getInstance reuses
 * or builds a wrapper for an array already in the document. newInstance validates a double[] and
 * writes it into a new COS array. itemInstantiator is the hook the list base class calls to wrap
 * each element it hands out.
 */
package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.pdf.document.PDFCosArrayList;
import com.adobe.pdfjt.pdf.document.PDFCosNumeric;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;
import com.adobe.pdfjt.pdf.graphics.impl.PDFFunctionUtils;

/**
 * Wraps a function's Domain array. Each element is exposed as a PDFCosNumeric.
 */
public class PDFDomain extends PDFCosArrayList<PDFCosNumeric>
{
  private PDFDomain(final CosObject cosObject)
          throws PDFInvalidDocumentException
  {
    // The constructor is private, so wrappers come only from getInstance, which checks the cache
    // first, or from newInstance, which builds a new array.
    super(cosObject);
  }

  /**
   * Static factory method used to construct or retrieve an instance of
   * PDFDomain based on the supplied Cos object.
   * @param cosObject (Required.) The underlying Cos object or null.
   * @return An instance of PDFDomain or null if cosObject is null.
   */
  public static PDFDomain getInstance(final CosObject cosObject)
          throws PDFInvalidDocumentException
  {
    if (checkNullCosObject(cosObject) == null)
    {
      return null;
    }

    // An existing wrapper for this Cos object is reused; a new one is built only on a cache miss.
    PDFDomain result =
            PDFCosObject.getCachedInstance(cosObject,
                                           PDFDomain.class);
    if (result == null)
    {
      result = new PDFDomain(cosObject);
    }
    return result;
  }

  /**
   * @param doc    (Required.) The PDF Document for which you want to create
   * a domain instance.
   * @param values (Required.) The values to use for the domain.
   */
  public static PDFDomain newInstance(final PDFDocument doc,
                                     final double[] values)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException, PDFInvalidParameterException
  {
    // Validation runs before the array is built, so rejected values leave nothing behind in the
    // document.
    PDFFunctionUtils.validateDomainORRangeArray(values);

    // The bounds 0 and values.length - 1 cover the whole input. For four values, indices 0 through
    // 3 are copied.
    final CosArray cosArray = PDFCosObject.makeCosArray(doc, 0, values, 0,
                                                        values.length - 1);
    // A new wrapper is built directly around the array that makeCosArray has just created, with no
    // cache lookup.
    final PDFDomain newInstance = new PDFDomain(cosArray);
    return newInstance;
  }

  /**
   * @param cosObject (Required.) The Cos object of the subscripted item.
   * @return A PDFCosNumeric object instance associated with the input Cos
   * object.
   * @exception PDFCosParseException
   * @exception PDFIOException
   * @exception PDFInvalidDocumentException
   * @exception PDFSecurityException
   */
  @Override
  protected PDFCosNumeric itemInstantiator(final CosObject cosObject)
          throws PDFCosParseException, PDFIOException,
          PDFInvalidDocumentException, PDFSecurityException
  {
    // Each element is wrapped as a number, matching the list's element type.
    return PDFCosNumeric.getInstance(cosObject);
  }
}
