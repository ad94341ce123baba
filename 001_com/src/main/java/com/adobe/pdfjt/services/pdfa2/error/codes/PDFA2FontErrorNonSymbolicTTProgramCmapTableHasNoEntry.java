/*
 * Font error code for a non-symbolic TrueType program without a usable cmap subtable; the
 * constructor only records object and generation numbers in inherited fields.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorNonSymbolicTTProgramCmapTableHasNoEntry
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Embedded program of a non-symbolic TrueType font has no usable cmap subtable.";
  }

  public PDFA2FontErrorNonSymbolicTTProgramCmapTableHasNoEntry(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
