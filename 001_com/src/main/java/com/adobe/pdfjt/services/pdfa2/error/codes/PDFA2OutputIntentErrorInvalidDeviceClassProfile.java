/*
 * Output intent error code for an ICC profile whose device class is neither output nor monitor; it
 * keeps only the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2OutputIntentErrorInvalidDeviceClassProfile
  extends PDFA2AbstractOutputIntentErrorCode
{
  public String toString()
  {
    return "Device class of the output intent's ICC profile is neither output (prtr) nor monitor (mntr).";
  }

  public PDFA2OutputIntentErrorInvalidDeviceClassProfile(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
