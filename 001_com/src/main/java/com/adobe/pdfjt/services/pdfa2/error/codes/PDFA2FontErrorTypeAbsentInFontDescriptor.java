/*
 * Font error code for a font descriptor dictionary that lacks a Type key; it is identified by
 * object and generation number.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorTypeAbsentInFontDescriptor
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Type key is absent in the font descriptor dictionary.";
  }

  public PDFA2FontErrorTypeAbsentInFontDescriptor(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
