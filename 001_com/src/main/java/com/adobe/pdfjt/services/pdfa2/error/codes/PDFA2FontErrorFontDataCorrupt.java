/*
 * Reports corrupt font data, storing object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorFontDataCorrupt
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Font data is corrupt.";
  }

  /**
   * Returns a shorter wording than toString, the same text the malformed-dictionary font error
   * returns.
   */
  public String getAcrobatComplaintMessage()
  {
    return "Font is not valid .";
  }

  public PDFA2FontErrorFontDataCorrupt(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
