/*
 * Font error code for a CMap that uses another CMap which is neither predefined nor embedded; it
 * keeps only the object and generation numbers and prints a fixed message.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorNonPermittedCmapReferencedFromCmap
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "CMap references another CMap that is neither predefined nor embedded.";
  }

  public PDFA2FontErrorNonPermittedCmapReferencedFromCmap(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
