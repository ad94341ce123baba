/*
 * Output intent error code for a DestOutputProfile that is not a valid ICC profile stream; it
 * stores only the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2OutputIntentErrorInvalidDestOutputProfile
  extends PDFA2AbstractOutputIntentErrorCode
{
  public String toString()
  {
    return "DestOutputProfile of the output intent is not a valid ICC profile stream.";
  }

  public PDFA2OutputIntentErrorInvalidDestOutputProfile(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
