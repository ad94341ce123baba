/*
 * Records a CID above 65535 in a font. It keeps the offending value as a long, which holds values
 * beyond the int range, plus the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorCIDGreaterThan65535
  extends PDFA2AbstractFontErrorCode
{
  private long value;

  public String toString()
  {
    return "Implementation limit: CID (character identifier) greater than 65535.";
  }

  public long getValue()
  {
    return this.value;
  }

  public void setValue(long value) {
    this.value = value;
  }

  public PDFA2FontErrorCIDGreaterThan65535(long value, int objectNumber, int genNumber)
  {
    this.value = value;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
