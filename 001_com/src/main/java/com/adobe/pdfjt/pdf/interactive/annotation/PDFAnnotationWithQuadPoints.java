package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.types.ASMatrix;

/**
 * This interface represents an object that can support QuadPoints. 
 */
public interface PDFAnnotationWithQuadPoints
{
  /**
   * Does this annotation have quad points?
   * 
   * @return true if found, otherwise false.
   * 
   * @throws PDFInvalidDocumentException    If reading the quad points fails.
   * @throws PDFIOException                 If an I/O error occurs during reading.
   * @throws PDFSecurityException           If a security error occurs during reading.
   */
  public boolean hasQuadPoints() throws PDFInvalidDocumentException, PDFIOException,
                                        PDFSecurityException;

  /**
   * Gets the quad points for this annotation.
   * 
   * @return  The quad points if they were found, otherwise null.
   * 
   * @throws PDFInvalidDocumentException    If reading the quad points fails.
   * @throws PDFIOException                 If an I/O error occurs during reading.
   * @throws PDFSecurityException           If a security error occurs during reading.
   */
  public double[] getQuadPoints() throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException;

  /**
   * Sets the QuadPoints for this annotation.
   * 
   * @param quadPoints  The QuadPoints for this annotation.
   * 
   * @throws PDFInvalidDocumentException    If writing the quad points fails.
   * @throws PDFIOException                 If an I/O error occurs during writing.
   * @throws PDFInvalidParameterException   If the input array is null or invalid.
   * @throws PDFSecurityException           If a security error occurs during writing.
   */
  public void setQuadPoints(double[] quadPoints) throws PDFInvalidDocumentException,
          PDFIOException, PDFInvalidParameterException, PDFSecurityException;

  /**
   * Sets the QuadPoints for this annotation.
   * 
   * @param x The x-coordinates of the points.
   * @param y The y-coordinates of the points.
   * 
   * @throws PDFInvalidDocumentException    If writing the quad points fails.
   * @throws PDFIOException                 If an I/O error occurs during writing.
   * @throws PDFInvalidParameterException   If either of the input values are null or otherwise
   *                                        illegal.
   * @throws PDFSecurityException           If a security error occurs during reading.
   */
  public void setQuadPoints(String x, String y) throws PDFInvalidDocumentException,
          PDFIOException, PDFInvalidParameterException, PDFSecurityException;

  /**
   * Transforms the quad points for this object.
   * 
   * @param matrix  The matrix to perform the transform from.
   * 
   * @throws PDFInvalidDocumentException  If reading or writing the quad points fails.
   * @throws PDFIOException               If an I/O error occurs during reading or writing.
   * @throws PDFSecurityException         If a security error occurs during reading or writing.
   */
  public void transformQuadPoints(ASMatrix matrix) throws PDFInvalidDocumentException,
          PDFIOException, PDFSecurityException;
}
