/*
 * Reports a damaged cross-reference table that needs repair; it holds just the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorXrefTableDamagedNeedsRepair
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "CrossRef Table is damaged, Needs Repair.";
  }

  public PDFA2FileStructureErrorXrefTableDamagedNeedsRepair(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
