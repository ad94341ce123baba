/*
 * Reports font embedding that failed because the font was not in the font set, storing object and
 * generation numbers only.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorEmbeddingFailedFontNotInFontSet
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Font embedding failed as font is not is found in font set.";
  }

  public PDFA2FontErrorEmbeddingFailedFontNotInFontSet(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
