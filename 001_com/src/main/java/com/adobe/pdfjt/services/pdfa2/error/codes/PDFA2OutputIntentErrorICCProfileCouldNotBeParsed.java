/*
 * Output intent error code for an ICC profile that could not be parsed; it keeps the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2OutputIntentErrorICCProfileCouldNotBeParsed
  extends PDFA2AbstractOutputIntentErrorCode
{
  public String toString()
  {
    return "ICC profile of the output intent could not be parsed.";
  }

  public PDFA2OutputIntentErrorICCProfileCouldNotBeParsed(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
