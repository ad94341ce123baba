/*
 * Font error code for a ToUnicode CMap that maps a code to U+0000, U+FEFF or U+FFFE; it records
 * the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorToUnicodeHasZero
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "ToUnicode CMap maps a character code to U+0000, U+FEFF or U+FFFE.";
  }

  public PDFA2FontErrorToUnicodeHasZero(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
