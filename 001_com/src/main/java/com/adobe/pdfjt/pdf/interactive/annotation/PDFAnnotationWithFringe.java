package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.cos.CosArray;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.utils.PDFUtil;

import java.util.ArrayList;

/**
 * This interface represents an object that supports the RD Fringe key. 
 */
public interface PDFAnnotationWithFringe
{
  /**
   * Gets the fringe for this annotation.
   * 
   * @return The fringe for this annotation if it was found, otherwise null.
   * 
   * @throws PDFInvalidDocumentException    If reading the fringe fails.
   * @throws PDFIOException                 If an I/O error occurs during reading.
   * @throws PDFSecurityException           If a security error occurs during reading.
   */    
  public double[] getFringe() throws PDFInvalidDocumentException,
          PDFIOException, PDFSecurityException;

  /**
   * Sets the fringe for this annotation.
   * 
   * @param fringe The new fringe for this annotation.
   * 
   * @throws PDFInvalidDocumentException    If writing the fringe fails.
   * @throws PDFIOException                 If an I/O error occurs during writing.
   * @throws PDFInvalidParameterException   If the fringe array is null or not of legal size.
   * @throws PDFSecurityException           If a security error occurs during writing.
   */
  public void setFringe(double[] fringe) throws PDFInvalidDocumentException,
          PDFIOException, PDFInvalidParameterException, PDFSecurityException;

  /**
   * Sets the fringe for this annotation.
   * 
   * @param widthFraction   The new width fraction for the fringe of this annotation.
   * @param heightFraction  The new height fraction for the fringe of this annotation.
   * 
   * @throws PDFInvalidDocumentException    If writing the fringe fails.
   * @throws PDFIOException                 If an I/O error occurs during writing.
   * @throws PDFInvalidParameterException   If either parameter is null or otherwise not of a
   *                                        legal format.
   * @throws PDFSecurityException           If a security error occurs during reading.
   */
  public void setFringe(String widthFraction, String heightFraction)
          throws PDFInvalidDocumentException, PDFIOException, PDFInvalidParameterException,
                 PDFSecurityException;

  /**
   * Does this annotation have a fringe?
   * 
   * @return true if this annotation has a fringe, false if not.
   * 
   * @throws PDFInvalidDocumentException  If reading the fringe fails.
   * @throws PDFIOException               If an I/O error occurs during reading.
   * @throws PDFSecurityException         If a security error occurs during reading.
   */
  public boolean hasFringe() throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException;

  /**
   * Internal routine to adjust the fringe dimensions.
   * 
   * @param matrix The adjustment matrix.
   * @param angleInRadians The angle to rotate.
   * @throws PDFInvalidDocumentException
   * @throws PDFIOException
   * @throws PDFSecurityException
   * @throws PDFInvalidParameterException
   */
  public void transformFringe(ASMatrix matrix, double angleInRadians)
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException,
          PDFInvalidParameterException;
  
  /** Utility class that holds methods that deal with Fringe laying in annotation markup. */
  final class FringeGetterSetter
  {
    /**
     * Returns null when the RD key is absent. Otherwise it returns every array entry read as a
     * double, with no length check.
     */
    protected static double[] getFringe(PDFAnnotationMarkup annotation)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      double[] result = null;

      final CosArray fringeArray = annotation.getDictionaryArrayValue(ASName.k_RD);
      if (fringeArray == null)
        result = null;
      else
        result = fringeArray.getArrayDouble();

      return result;
    }

    protected static void setFringe(PDFAnnotationMarkup annotation, double[] fringe)
      throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // A null fringe passes a null list on to setDictionaryArrayValue.
      ArrayList value = null;
      if (fringe != null)
      {
        // The fringe must hold at least four values: left, top, right and bottom differences.
        // Entries past the fourth are not stored.
        value = new ArrayList(4);
        for (int i = 0; i < 4; ++i)
          value.add(Double.valueOf(fringe[i]));
      }

      annotation.setDictionaryArrayValue(ASName.k_RD, value);
    }

    protected static void setFringe(PDFAnnotationMarkup annotation, String x, String y)
        throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException
    {
      // The two strings are parsed into one number list and stored as RD as given, without the
      // four-entry handling of the array form.
      annotation.setDictionaryArrayValue(ASName.k_RD, PDFUtil.parseNumbers(x, y));
    }
  }
}
