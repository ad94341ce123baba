/*
 * Catch-all finding for an unspecified document problem; it stores only the object and generation
 * numbers given to the constructor.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorPDFGeneralFailure
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "There is some problem with PDF document.";
  }

  public PDFA2FileStructureErrorPDFGeneralFailure(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
