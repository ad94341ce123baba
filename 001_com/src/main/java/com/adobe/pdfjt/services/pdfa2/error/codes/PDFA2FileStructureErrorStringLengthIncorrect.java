/*
 * Records a string that exceeds the length limit, keeping the string itself with the object and
 * generation numbers; the fixed toString text never includes the string.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorStringLengthIncorrect
  extends PDFA2AbstractFileStructureErrorCode
{
  private String string;

  public String toString()
  {
    return "Implementation limit: String too long.";
  }

  public String getString()
  {
    return this.string;
  }

  public void setString(String string) {
    this.string = string;
  }

  public PDFA2FileStructureErrorStringLengthIncorrect(String string, int objectNumber, int genNumber)
  {
    this.string = string;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
