/*
 * Output intent error code for an ICC profile whose colour space is not permitted; it carries only
 * the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2OutputIntentErrorInvalidColorSpaceInProfile
  extends PDFA2AbstractOutputIntentErrorCode
{
  public String toString()
  {
    return "Color space of the output intent's ICC profile is not permitted.";
  }

  public PDFA2OutputIntentErrorInvalidColorSpaceInProfile(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
