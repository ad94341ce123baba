package com.adobe.pdfjt.pdf.interactive.annotation;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

/**
 * This interface represents an object that supports an icon.
 */
public interface PDFAnnotationWithIcon
{
  /**
   * Sets the icon name for this annotation.
   * 
   * @param iconName  The name of the icon.
   * 
   * @throws PDFInvalidDocumentException  If the writing fails.
   * @throws PDFIOException               If an I/O error occurs during the writing.
   * @throws PDFSecurityException         If a security error occurs during the writing.
   */
  public void setIconName(String iconName) throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException;

  /**
   * Gets the icon name for this annotation.
   * 
   * @return  The icon name if found, otherwise null.
   * 
   * @throws PDFInvalidDocumentException  If the reading fails.
   * @throws PDFIOException               If an I/O error occurs during the reading.
   * @throws PDFSecurityException         If a security error occurs during the reading.
   */
  public String getIconName() throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException;

  /**
   * Checks if the annotation has an Icon name specified.
   * 
   * @return true if an icon name was found, otherwise false.
   * 
   * @throws PDFInvalidDocumentException  If the reading fails.
   * @throws PDFIOException               If an I/O error occurs during the reading.
   * @throws PDFSecurityException         If a security error occurs during the reading.
   */
  public boolean hasIconName() throws PDFInvalidDocumentException, PDFIOException,
          PDFSecurityException;
}
