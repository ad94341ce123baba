/*
 * Font error code for text that has no Unicode mapping; it is identified only by object and
 * generation number.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorTextNotMappedToUnicode
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Text cannot be mapped to Unicode.";
  }

  public PDFA2FontErrorTextNotMappedToUnicode(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
