/*
 * Reports a font whose embedded CMap WMode disagrees with the CMap dictionary's WMode entry,
 * identified by the font's object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorMismatchedCMapWModes
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "WMode of the CMap embedded in the font differs from the WMode entry of the CMap dictionary.";
  }

  /**
   * Stores the identifying numbers in fields inherited from the abstract font error code.
   */
  public PDFA2FontErrorMismatchedCMapWModes(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
