package com.adobe.pdfjt.core.license;

import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFJTLicenseException;

/**
 * Class for activating the users license.
 */
public class LicenseManager
{
  /**
   * Validates the users license.
   */
  static public void validateLicense() throws PDFIOException
  {
    try
    {
      // Callers see only PDFIOException; the license exception is kept as its cause.
      PDFJTLicenseValidator.validateLicenses();
    }
    catch (PDFJTLicenseException ex)
    {
      // Report the license failure as an IO exception.
      throw new PDFIOException("Unable to verify license", ex);
    }
  }
  
  /**
   * A null or empty path is ignored, and a new path has no effect once a license has validated
   * until resetLicenseValidity is called.
   */
  static public void setLicensePath(String path)
  {
    PDFJTLicenseValidator.setLicensePath(path);
  }
  
  /**
   * Enabled.
   */
  static public boolean isLicenseManagerEnabled()
  {
    return true;
  }
  
  /**
   * Resets a cached verified license.
   */
  static public void resetLicenseValidity()
  {
    PDFJTLicenseValidator.resetLicenseValidity();
  }
}
