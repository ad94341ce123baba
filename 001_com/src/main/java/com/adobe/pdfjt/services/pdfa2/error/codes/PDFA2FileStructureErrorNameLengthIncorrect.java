/*
 * Records a PDF/A-2 file-structure finding for a name object longer than 127 bytes, keeping the
 * name itself.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorNameLengthIncorrect
  extends PDFA2AbstractFileStructureErrorCode
{
  private String name;

  public String toString()
  {
    return "Implementation limit: Name object with a length greater than 127 byte.";
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public PDFA2FileStructureErrorNameLengthIncorrect(String name, int objectNumber, int genNumber) 
  {
    this.name = name;
    // objectNumber and genNumber come from the abstract base class and are assigned directly here,
    // not through a superclass constructor.
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
