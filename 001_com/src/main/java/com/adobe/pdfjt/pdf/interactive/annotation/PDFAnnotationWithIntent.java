package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidParameterException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * This interface represents an object that supports an IT intent.
 */
public interface PDFAnnotationWithIntent
{
  /**
   * Gets the IT intent for this annotation.
   * 
   * @return The IT intent of this annotation
   * 
   * @throws PDFInvalidDocumentException    If reading fails.
   * @throws PDFIOException                 If an I/O error occurs during the reading.
   * @throws PDFSecurityException           If a security error occurs during the reading.
   */
  public String getIntent() throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException;

  /**
   * Sets the IT intent for this annotation.
   * 
   * @param intent  The IT intent. This must be a name of one of the allowed enumerated values
   *                for the IT field of the annotation type.
   * 
   * @throws PDFInvalidDocumentException    If writing fails.
   * @throws PDFIOException                 If an I/O error occurs during the writing.
   * @throws PDFInvalidParameterException   If the passed in IT intent is not valid.
   * @throws PDFSecurityException           If a security error occurs during reading.
   */
  public void setIntent(String intent) throws PDFInvalidDocumentException, PDFIOException,
          PDFInvalidParameterException, PDFSecurityException;

  /**
   * Checks if this annotation has a IT intent set in it or not.
   * 
   * @return  true if a non-null value for IT is found, otherwise false.
   * 
   * @throws PDFInvalidDocumentException  If reading fails.
   * @throws PDFIOException               If an I/O error occurs during the reading.
   * @throws PDFSecurityException         If a security error occurs during the reading.
   */
  public boolean hasIntent() throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException;
}
