/*
 * Reports data found after the last end-of-file marker, storing only the object and generation
 * numbers handed to the constructor.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorTrailerAdditionalDataPresent
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "File Trailer - More data after the last end-of-file marker.";
  }

  public PDFA2FileStructureErrorTrailerAdditionalDataPresent(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
