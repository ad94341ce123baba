/*
 * Font error code raised when a non-symbolic TrueType font's Encoding is neither MacRoman nor
 * WinAnsi; it holds only the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorNonSymbolicTrueTypeEncodingNotMacRomanWinAnsi
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Encoding of a non-symbolic TrueType font is neither MacRomanEncoding nor WinAnsiEncoding.";
  }

  public PDFA2FontErrorNonSymbolicTrueTypeEncodingNotMacRomanWinAnsi(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
