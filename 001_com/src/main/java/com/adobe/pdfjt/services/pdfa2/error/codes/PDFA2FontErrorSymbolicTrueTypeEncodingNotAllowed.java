/*
 * Font error code for a symbolic TrueType font that carries an Encoding entry; it keeps only the
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorSymbolicTrueTypeEncodingNotAllowed
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Symbolic TrueType font has an Encoding entry.";
  }

  public PDFA2FontErrorSymbolicTrueTypeEncodingNotAllowed(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
