/*
 * Font error code for a Type 2 CIDFont that lacks CIDToGIDMap; it carries just the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorType2CIDFontMissingCIDToGIDMap
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Type 2 CIDFont has no CIDToGIDMap entry.";
  }

  public PDFA2FontErrorType2CIDFontMissingCIDToGIDMap(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
