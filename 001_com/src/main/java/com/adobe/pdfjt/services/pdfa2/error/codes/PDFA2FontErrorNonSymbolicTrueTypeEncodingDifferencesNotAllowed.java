/*
 * Font error code for a non-symbolic TrueType Encoding whose Differences use glyph names outside
 * the Adobe Glyph List; it carries just the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorNonSymbolicTrueTypeEncodingDifferencesNotAllowed
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Encoding of a non-symbolic TrueType font has a Differences array with glyph names outside the Adobe Glyph List.";
  }

  public PDFA2FontErrorNonSymbolicTrueTypeEncodingDifferencesNotAllowed(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
