/*
 * Font error code for text that uses the .notdef glyph, identified by object and generation number
 * and printed as a fixed message.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorNotDefGlyphUsed
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Text uses the .notdef glyph.";
  }

  public PDFA2FontErrorNotDefGlyphUsed(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
