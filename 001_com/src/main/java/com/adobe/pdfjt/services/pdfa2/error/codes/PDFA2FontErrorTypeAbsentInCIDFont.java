/*
 * Font error code for a CIDFont dictionary with no Type key; it carries just the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorTypeAbsentInCIDFont
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Type key is absent in the CIDFont dictionary.";
  }

  public PDFA2FontErrorTypeAbsentInCIDFont(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
