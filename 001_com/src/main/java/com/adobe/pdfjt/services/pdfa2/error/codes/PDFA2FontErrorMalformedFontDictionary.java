/*
 * Reports a malformed font dictionary with object and generation numbers only.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorMalformedFontDictionary
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Font dictionary is malformed.";
  }

  /**
   * Shares its wording with the corrupt-font-data error, so the two cases read alike in this
   * message but differ in toString.
   */
  public String getAcrobatComplaintMessage()
  {
    return "Font is not valid .";
  }

  public PDFA2FontErrorMalformedFontDictionary(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
