/*
 * Font error code for a character code that has no glyph in the embedded TrueType program; it
 * records only the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorTrueTypeEmbeddedFontCouldNotMapGlyph
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Character code cannot be mapped to a glyph of the embedded TrueType font program.";
  }

  public PDFA2FontErrorTrueTypeEmbeddedFontCouldNotMapGlyph(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
