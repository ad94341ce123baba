/*
 * Font error code for a symbolic TrueType program whose cmap has neither exactly one subtable nor
 * a (3,0) subtable; it keeps only the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorSymbolicTTProgramCmapTableDoesNotHaveOneEntryAndMS3_0_encoding
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Embedded program of a symbolic TrueType font has neither exactly one cmap subtable nor a Microsoft Symbol (3,0) subtable.";
  }

  public PDFA2FontErrorSymbolicTTProgramCmapTableDoesNotHaveOneEntryAndMS3_0_encoding(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
