/*
 * Font error code for a Type 2 CIDFont whose CIDToGIDMap is neither Identity nor a stream; it
 * stores only the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorType2CIDFontInvalidCIDToGIDMap
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "CIDToGIDMap of a Type 2 CIDFont is neither Identity nor a stream.";
  }

  public PDFA2FontErrorType2CIDFontInvalidCIDToGIDMap(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
