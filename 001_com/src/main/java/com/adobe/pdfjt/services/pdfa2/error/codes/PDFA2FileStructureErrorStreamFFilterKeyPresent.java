/*
 * Flags a stream object whose dictionary contains an FFilter entry; only the object and generation
 * numbers are stored.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorStreamFFilterKeyPresent extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "Stream object contains FFilter entry.";
  }

  public PDFA2FileStructureErrorStreamFFilterKeyPresent(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
