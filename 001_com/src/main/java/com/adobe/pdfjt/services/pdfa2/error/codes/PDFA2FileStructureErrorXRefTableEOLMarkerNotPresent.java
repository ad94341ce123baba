/*
 * Reports a cross-reference subsection lacking its EOL separator, carrying only the object and
 * generation numbers of that location.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorXRefTableEOLMarkerNotPresent
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "Syntax problem: Cross reference subsection not properly separated.";
  }

  public PDFA2FileStructureErrorXRefTableEOLMarkerNotPresent(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
