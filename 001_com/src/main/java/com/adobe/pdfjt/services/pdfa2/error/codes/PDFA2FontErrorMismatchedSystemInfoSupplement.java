/*
 * Reports a CIDFont whose CIDSystemInfo Supplement is greater than the CMap's, identified by the
 * font's object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorMismatchedSystemInfoSupplement
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Supplement of the CIDSystemInfo of the CIDFont is greater than that of the CMap.";
  }

  /**
   * Stores the identifying numbers in fields inherited from the abstract font error code.
   */
  public PDFA2FontErrorMismatchedSystemInfoSupplement(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
