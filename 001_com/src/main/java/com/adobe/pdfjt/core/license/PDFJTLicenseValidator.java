/*
 * Validates license files found in one configured directory and caches a success in a static flag,
 * so later calls return at once until the flag is reset. setLicensePath stores the directory and
 * validateLicenses lists it. Each file ending in ".l4j" or ".l4je" goes through
 * validateLicenseFile until one of them sets the flag. Otherwise a PDFJTLicenseException names the
 * directory or the files that failed. Every method is static and synchronized on the class, so the
 * path and the flag are shared by the whole process and their updates are serialized.
 */
package com.adobe.pdfjt.core.license;

import com.adobe.pdfjt.core.exceptions.PDFJTLicenseException;
import com.license4j.LicenseValidator;

import java.io.File;
import java.io.IOException;

class PDFJTLicenseValidator
{
  /**
   * Path of the directory holding the license files.
   */
  private static String licensePath = ".";

  /**
   * Set to true only by validateLicenseFile when the status code is zero, and cleared only by
   * resetLicenseValidity; while it is true, validateLicenses does no file work and returns
   * normally.
   */
  private static boolean licenseValid = false;

  /****
   * Resets the cached license validity.
   ****/
  synchronized protected static void resetLicenseValidity()
  {
    licenseValid = false;
  }
  
  /****
   * This method will set the path where license files are.
   * 
   * @param newLicensePath Path to license files location.
   ****/
  synchronized protected static void setLicensePath(String newLicensePath)
  {
    // A null or empty argument is ignored and the previous path stays in place.
    if ((newLicensePath != null) && (newLicensePath.length() > 0))
    {
      // For example "licenses" is stored as "licenses/", so that file names can be appended
      // directly.
      if (newLicensePath.endsWith("/") == false)
      {
        newLicensePath += "/";
      }
      licensePath = newLicensePath;
    }
  }

  /**
   * Validates the license files found in the license directory.
   *
   * @throws com.adobe.pdfjt.core.exceptions.PDFJTLicenseException Thrown if no valid license is found.
   */
  synchronized protected static void validateLicenses() throws PDFJTLicenseException
  {
    boolean found = false;
    StringBuilder errorBuffer = new StringBuilder();
    File licenseDirectory = new File(licensePath);
    
    if (licenseValid == false)
    {
      // File.list returns null when the path is not a readable directory, and that case is treated
      // as an empty listing, which ends in the "not found" exception.
      String[] fileNames = licenseDirectory.list();
      if (fileNames == null)
      {
        fileNames = new String[0];
      }
      for (String file : fileNames)
      {
        if (file.endsWith(".l4j") || file.endsWith(".l4je"))
        {
          // The added separator is written back into the static field, so it persists; for example
          // the default "." becomes "./" when the first matching file is seen.
          if (licensePath.endsWith(File.separator) == false)
          {
            licensePath += File.separator;
          }
          found = true;
          
          validateLicenseFile(licensePath + file);
          // The scan stops at the first file that validates, and any later matching files are not
          // checked.
          if (licenseValid == true)
          {
            break;
          }
          else
          {
            try
            {
              // The canonical path makes the message readable; if resolving it fails, the message
              // falls back to the raw path.
              errorBuffer.append(licenseDirectory.getCanonicalPath() + File.separator + file + " ");
            }
            catch (IOException ex)
            {
              errorBuffer.append(licensePath + file + " ");
            }
          }
        }
      }
      // This branch covers a missing directory, an empty directory and a directory with no file of
      // either extension.
      if (found == false)
      {
        try
        {
          throw new PDFJTLicenseException("License was not found in directory: " + licenseDirectory.getCanonicalPath());
        }
        catch (IOException ex)
        {
          throw new PDFJTLicenseException("License was not found in directory: " + licensePath);
        }
      }
      else if (licenseValid == false)
      {
        // The message lists every matching file that failed, each followed by a space.
        throw new PDFJTLicenseException("Invalid license(s): " + errorBuffer.toString());
      }
    }
  }

  /**
   * Does nothing once the flag is set. Any exception from the library is wrapped, and because it
   * propagates out of validateLicenses, the remaining files in the loop are not tried.
   */
  private static synchronized void validateLicenseFile(String licenseFilePath) throws PDFJTLicenseException
  {
    if (licenseValid == false)
    {
      try
      {
        // Only the returned status code is examined: zero sets the flag, and any other code leaves
        // it false so the caller records this file as invalid.
        if (LicenseValidator.validateLicenseFile(
            licenseFilePath,
            "308201b73082012c06072a8648ce3804013082"
            + "011f02818100fd7f53811d75122952df4a9c"
            + "2eece4e7f611b7523cef4400c31e3f80b651"
            + "2669455d402251fb593d8d58fabfc5f5ba30"
            + "f6cb9b556cd7813b801d346ff26660b76b99"
            + "50a5a49f9fe8047b1022c24fbba9d7feb7c6"
            + "1bf83b57e7c6a8a6150f04fb83f6d3c503DS"
            + "A4102411SHA1withDSA1ec30235541"
            + "35a169132f675f3ae2b61d72aeff222031"
            + "99dd14801c70215009760508f15230bccb29"
            + "2b982a2eb840bf0581cf502818100f7e1a0"
            + "85d69b3ddecbbcab5c36b857b97994afbbfa"
            + "3aea82f9574c0b3d0782675159578ebad459"
            + "4fe67107108180b449167123e84c281613b7"
            + "cf09328cc8a6e13c167a8b547c8d28e0a3ae"
            + "1e2bb3a675916ea37f0bfa213562f1fb627a"
            + "01243bcca4f1bea8519089a883dfe15ae59f"
            + "06928b665e807b552564014c3bfecf492a03"
            + "8184000281807d86fa06a70cf77699c6902b"
            + "70ac6c454b3ab5c4c0c47c67edb8f9795a83"
            + "00164bc550e7e4fee283ef68932ea4234bf4"
            + "7f3a140add39f15dcf7cd775c868e3c25b19"
            + "5c3af932fa76192aa573f63b6374881ce6b8"
            + "541dedc7eccc5ff041ff118836f3cf25870e"
            + "9be839b6aa528e71953ab757dae717f87ba2"
            + "c82d522f79da91ef",
                null, null, null, null, null).getStatusCode() == 0)
        {
          licenseValid = true;
        }
      }
      catch (Exception e)
      {
        throw new PDFJTLicenseException("Was unable to validate license because of exception: ", e);
      }
    }
  }
}
