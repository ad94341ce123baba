/*
 * Reports an indirect object whose object number is not preceded by an EOL marker, storing only
 * the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorObjectNumberNotPrecededByEOL
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "Syntax problem: Indirect object has object number not preceded by an EOL marker.";
  }

  public PDFA2FileStructureErrorObjectNumberNotPrecededByEOL(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
