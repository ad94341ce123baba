package com.adobe.pdfjt.pdf.graphics;

import com.adobe.pdfjt.core.cos.CosDictionary;
import com.adobe.pdfjt.core.cos.CosObject;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFCosObject;
import com.adobe.pdfjt.pdf.document.PDFDocument;

/**
 * Wraps a function dictionary whose FunctionType is 4. The constructor is private, so instances
 * come only from newInstance or getInstance.
 */
public class PDFFunctionType4 extends PDFFunction
{
  /** Private constructor. */
  private PDFFunctionType4(final CosObject cosObject) throws PDFInvalidDocumentException
  {
    super(cosObject);
  }

  /**
   * Static factory method used to create a new instance of
   * PDFFunctionType4.  The required key/value pairs in the function dictionary
   * are automatically added and initialized.
   * @param pdfDocument (Required.) The PDF document where the function will
   * reside.
   * @param range (Required.) One or more ranges for mapping the function.
   * @param domain (Required.) One or more domains for mapping the function.
   * @return An instance of PDFFunctionType4.
   */
  public static PDFFunctionType4 newInstance(final PDFDocument pdfDocument,
      final PDFRange range, final PDFDomain domain)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException, PDFInvalidParameterException
  {
    // Both arguments are checked before any dictionary is created, so a null argument leaves no
    // new object in the document.
    if (range == null)
    {
      throw new PDFInvalidParameterException(
          "Range is required when creating newInstance of PDFFunctionType4.");
    }
    if (domain == null)
    {
      throw new PDFInvalidParameterException(
          "Domain is required when creating newInstance of PDFFunctionType4.");
    }

    // All three keys are written to the new dictionary before it is returned, so a caller never
    // holds an instance that lacks Range, Domain or FunctionType.
    final CosDictionary cosDict = PDFCosObject.newCosDictionary(pdfDocument);
    final PDFFunctionType4 newFunction = new PDFFunctionType4(cosDict);
    newFunction.setFunctionRange(range);
    newFunction.setFunctionDomain(domain);
    newFunction.setFunctionType4();
    return newFunction;
  }

  /**
   * Static factory method used to construct or retrieve an instance of
   * PDFFunctionType4 based on the supplied Cos object.
   * @param cosObject (Required.) The underlying Cos object or null.
   * @return An instance of PDFFunctionType4 or null if cosObject is null.
   */
  public static PDFFunctionType4 getInstance(final CosObject cosObject)
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    if (checkNullCosObject(cosObject) == null)
    {
      return null;
    }

    // An existing wrapper for this Cos object is reused; a new one is built only when none is
    // cached.
    PDFFunctionType4 result =
            PDFCosObject.getCachedInstance(cosObject,
                                           PDFFunctionType4.class);
    if (result == null)
    {
      result = new PDFFunctionType4(cosObject);
    }
    return result;
  }

  /**
   * Sets the function type for this object to Type 4.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   */
  private void setFunctionType4()
          throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException
  {
    setDictionaryIntValue(ASName.k_FunctionType, FUNCTION_TYPE4);
  }

  /**
   * @return Returns the function type stored in the function dictionary.
   */
  public int requireFunctionType() throws PDFInvalidDocumentException,
      PDFIOException, PDFSecurityException
  {
    // Returns the stored value, not a constant 4, so a dictionary reached through getInstance
    // reports the type it actually holds.
    return getDictionaryIntValue(ASName.k_FunctionType);
  }
}
