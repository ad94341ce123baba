/*
 * Reports a CID font whose CMap is neither predefined nor embedded; only object and generation
 * numbers are kept.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorCMapNotEmbedded
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "CID font uses CMap that is not predefined and not embedded.";
  }

  public PDFA2FontErrorCMapNotEmbedded(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
