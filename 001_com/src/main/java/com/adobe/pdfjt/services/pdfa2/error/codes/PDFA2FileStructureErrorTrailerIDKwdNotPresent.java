/*
 * Reports a trailer ID that is absent or incomplete; one class covers both cases and stores only
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorTrailerIDKwdNotPresent
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "ID in file trailer missing or incomplete.";
  }

  public PDFA2FileStructureErrorTrailerIDKwdNotPresent(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
