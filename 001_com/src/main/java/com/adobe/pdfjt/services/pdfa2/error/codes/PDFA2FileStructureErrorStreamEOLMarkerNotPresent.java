/*
 * Reports a stream missing its EOL marker under a general stream-dictionary formatting message,
 * storing only the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorStreamEOLMarkerNotPresent
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "Syntax problem: Stream dictionary improperly formatted.";
  }

  public PDFA2FileStructureErrorStreamEOLMarkerNotPresent(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
