/*
 * Base error code type carrying the PDF object and generation numbers of the offending object,
 * both 0 unless set; the complaint message is just the subclass's toString text.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractErrorCode
{
  protected int objectNumber;
  protected int genNumber;

  public PDFA2AbstractErrorCode()
  {
    this.objectNumber = 0;
    this.genNumber = 0;
  }

  public int getObjectNumber()
  {
    return objectNumber;
  }

  public void setObjectNumber(int objectNumber)
  {
    this.objectNumber = objectNumber;
  }

  public int getGenNumber()
  {
    return genNumber;
  }

  public void setGenNumber(int genNumber)
  {
    this.genNumber = genNumber;
  }

  public String getAcrobatComplaintMessage()
  {
    return toString();
  }
}
