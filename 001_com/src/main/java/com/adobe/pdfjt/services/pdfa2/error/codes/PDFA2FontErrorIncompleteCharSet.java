/*
 * Reports an incomplete CharSet in a subset font, keeping only the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorIncompleteCharSet
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "CharSet in subset font is incomplete.";
  }

  public PDFA2FontErrorIncompleteCharSet(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
