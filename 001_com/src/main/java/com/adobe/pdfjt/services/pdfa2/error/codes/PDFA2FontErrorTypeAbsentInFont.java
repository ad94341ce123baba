/*
 * Font error code for a font dictionary with no Type key; it is identified by object and
 * generation number.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorTypeAbsentInFont
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Type key is absent in the font dictionary.";
  }

  public PDFA2FontErrorTypeAbsentInFont(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
