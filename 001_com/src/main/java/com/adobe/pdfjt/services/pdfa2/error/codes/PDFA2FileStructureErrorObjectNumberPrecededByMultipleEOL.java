/*
 * Reports an indirect object whose object number is preceded by more than one EOL marker, storing
 * only its object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorObjectNumberPrecededByMultipleEOL
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "Syntax problem: Indirect object has object number preceded by Multiple EOL marker.";
  }

  public PDFA2FileStructureErrorObjectNumberPrecededByMultipleEOL(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
