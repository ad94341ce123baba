/*
 * Reports a CIDFont whose CIDSystemInfo Registry differs from the CMap's, identified by the font's
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorMismatchedSystemInfoRegistry
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Registry of the CIDSystemInfo of the CIDFont is not the same as that of the CMap.";
  }

  /**
   * Stores the identifying numbers in fields inherited from the abstract font error code.
   */
  public PDFA2FontErrorMismatchedSystemInfoRegistry(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
