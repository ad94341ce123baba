/*
 * Reports an embedded font that lacks needed glyphs; which glyphs are missing is not stored, only
 * the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorEmbeddedFontMissingGlyphs
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Glyphs missing in embedded font.";
  }

  public PDFA2FontErrorEmbeddedFontMissingGlyphs(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
