/*
 * Records a finding that a negative real value lies too close to zero. It holds the offending
 * Number with the object and generation numbers set by the constructor.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorNegativeValueTooCloseToZero
  extends PDFA2AbstractFileStructureErrorCode
{
  private Number number;

  public String toString()
  {
    return "Implementation limit: Real value out of range (negative value too close to zero).";
  }

  public Number getNumber()
  {
    return this.number;
  }

  public void setNumber(Number number) {
    this.number = number;
  }

  public PDFA2FileStructureErrorNegativeValueTooCloseToZero(Number number, int objectNumber, int genNumber)
  {
    this.number = number;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
