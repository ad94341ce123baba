/*
 * Font error code for a font dictionary whose Type is not Font. Besides the object and generation
 * numbers it keeps the offending Type value as passed, and toString never prints that value.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorTypeIncorrectInFont
  extends PDFA2AbstractFontErrorCode
{
  /**
   * The value found for Type.
   */
  private String type;

  public String toString()
  {
    return "Type key of the font dictionary is not Font.";
  }

  public String getType()
  {
    return this.type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public PDFA2FontErrorTypeIncorrectInFont(String type, int objectNumber, int genNumber)
  {
    this.type = type;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
