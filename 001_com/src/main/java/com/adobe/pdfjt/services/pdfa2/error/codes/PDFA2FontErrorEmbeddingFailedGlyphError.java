/*
 * Reports font embedding that failed over errors in referenced glyphs; each instance keeps only
 * the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorEmbeddingFailedGlyphError
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Font embedding failed because of errors related to referenced glyphs.";
  }

  public PDFA2FontErrorEmbeddingFailedGlyphError(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
