/*
 * Records a real value above the allowed range, keeping the Number that triggered it plus the
 * object and generation numbers; toString gives a fixed message that leaves out the value.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorRealNumberValueTooHigh
  extends PDFA2AbstractFileStructureErrorCode
{
  private Number number;

  public String toString()
  {
    return "Implementation limit: Real value out of range (too high).";
  }

  public Number getNumber()
  {
    return this.number;
  }

  public void setNumber(Number number) {
    this.number = number;
  }

  public PDFA2FileStructureErrorRealNumberValueTooHigh(Number number, int objectNumber, int genNumber)
  {
    this.number = number;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
