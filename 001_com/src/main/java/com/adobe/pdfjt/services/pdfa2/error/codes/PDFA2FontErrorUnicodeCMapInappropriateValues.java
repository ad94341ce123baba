/*
 * Font error code for a ToUnicode CMap with inappropriate values; it carries only the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorUnicodeCMapInappropriateValues
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "ToUnicode CMap has inappropriate values.";
  }

  public PDFA2FontErrorUnicodeCMapInappropriateValues(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
