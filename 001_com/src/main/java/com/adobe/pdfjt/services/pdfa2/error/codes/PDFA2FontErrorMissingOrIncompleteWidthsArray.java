/*
 * Reports a font whose Widths array is missing or incomplete, identified by the font's object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorMissingOrIncompleteWidthsArray
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Widths array of the font is missing or incomplete.";
  }

  /**
   * Stores the identifying numbers in fields inherited from the abstract font error code.
   */
  public PDFA2FontErrorMissingOrIncompleteWidthsArray(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
