/*
 * Output intent error code for an ICC profile of version 3.0, identified by object and generation
 * number.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2OutputIntentErrorICCProfileVersion3
  extends PDFA2AbstractOutputIntentErrorCode
{
  public String toString()
  {
    return "ICC profile of the output intent is version 3.0.";
  }

  public PDFA2OutputIntentErrorICCProfileVersion3(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
