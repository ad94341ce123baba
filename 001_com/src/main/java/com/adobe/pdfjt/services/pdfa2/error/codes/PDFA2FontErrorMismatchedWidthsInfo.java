/*
 * Reports glyph widths that differ between the font dictionary and the embedded font program,
 * identified by the font's object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorMismatchedWidthsInfo
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Glyph widths in the font dictionary and in the embedded font program are inconsistent.";
  }

  /**
   * Stores the identifying numbers in fields inherited from the abstract font error code.
   */
  public PDFA2FontErrorMismatchedWidthsInfo(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
