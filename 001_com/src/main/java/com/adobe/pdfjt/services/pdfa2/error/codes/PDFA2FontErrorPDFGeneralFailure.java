/*
 * Catch-all font error code for a processing failure; it holds the object and generation numbers
 * and prints a fixed message.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorPDFGeneralFailure
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "General PDF processing failure while checking fonts.";
  }

  public PDFA2FontErrorPDFGeneralFailure(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
