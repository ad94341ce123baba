/*
 * Reports a font that is not embedded while its text rendering mode is not 3; only object and
 * generation numbers are stored.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorFontNotEmbedded
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Font not embedded (and text rendering mode not 3).";
  }

  public PDFA2FontErrorFontNotEmbedded(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
