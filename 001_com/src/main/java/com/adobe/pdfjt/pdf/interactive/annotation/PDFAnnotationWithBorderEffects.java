package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
* The interface for Annotations that support Border Effects.
*/
public interface PDFAnnotationWithBorderEffects
{
  /**
   * Gets the border effects for this annotation.
   *
   * @return The Border Effects if found, otherwise null.
   *
   * @throws PDFInvalidDocumentException If given PDF dictionary could not be read
   * @throws PDFIOException If an I/O error occurs while reading the input stream.
   * @throws PDFSecurityException If a security error occurs during a read operation.
   */
  public PDFBorderEffects getBorderEffects()
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

  /**
   * Procure and return the border effects for this annotation. The Border Effects are created if
   * they don't already exist.
   *
   * @return The Border Effects.
   *
   * @throws PDFInvalidDocumentException If given PDF dictionary could not be read
   * @throws PDFIOException If an I/O error occurs while reading the input stream.
   * @throws PDFSecurityException If a security error occurs during a read operation.
   */
  public PDFBorderEffects procureBorderEffects()
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;

  /**
   * Sets the border effects for this annotation.
   *
   * @param borderEffects The BorderEffects object for this Annotation.
   *
   * @throws PDFInvalidDocumentException If given PDF dictionary could not be read
   * @throws PDFIOException If an I/O error occurs while reading the input stream.
   * @throws PDFSecurityException If a security error occurs during a read operation.
   */
  public void setBorderEffects(PDFBorderEffects borderEffects)
          throws PDFInvalidDocumentException, PDFIOException, PDFSecurityException;
}
