/*
 * Flags an Encrypt key in the file trailer; each instance holds only the object and generation
 * numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorTrailerEncryptKwdPresent
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "Encrypt key present in file trailer.";
  }

  public PDFA2FileStructureErrorTrailerEncryptKwdPresent(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
