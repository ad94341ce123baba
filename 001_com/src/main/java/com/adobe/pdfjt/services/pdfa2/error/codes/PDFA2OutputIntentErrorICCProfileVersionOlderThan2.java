/*
 * Output intent error code for an ICC profile older than version 2; it keeps the reported version
 * text next to the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2OutputIntentErrorICCProfileVersionOlderThan2
  extends PDFA2AbstractOutputIntentErrorCode
{
  /**
   * The version is kept as an unparsed String, and the message leaves it out.
   */
  private String profileVersion;

  public String toString()
  {
    return "ICC profile of the output intent is older than version 2.";
  }

  public String getProfileVersion()
  {
    return this.profileVersion;
  }

  public void setProfileVersion(String profileVersion)
  {
    this.profileVersion = profileVersion;
  }

  /**
   * The version is stored exactly as passed, without a null or format check, and setProfileVersion
   * can replace it later.
   */
  public PDFA2OutputIntentErrorICCProfileVersionOlderThan2(String profileVersion, int objectNumber, int genNumber)
  {
    this.profileVersion = profileVersion;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
