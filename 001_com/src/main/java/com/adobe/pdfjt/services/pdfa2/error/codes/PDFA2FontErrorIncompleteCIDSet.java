/*
 * Reports an incomplete CIDSet in a subset font, keeping only the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorIncompleteCIDSet
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "CIDset in subset font is incomplete.";
  }

  public PDFA2FontErrorIncompleteCIDSet(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
