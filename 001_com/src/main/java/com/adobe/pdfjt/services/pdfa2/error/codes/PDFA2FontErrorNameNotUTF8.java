/*
 * Reports a font whose name is not valid UTF-8, carrying the name as read along with the font's
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorNameNotUTF8
  extends PDFA2AbstractFontErrorCode
{
  /**
   * The font name as read from the font dictionary.
   */
  private String fontName;

  /**
   * The message is fixed and never includes the stored font name.
   */
  public String toString()
  {
    return "Font name is not a valid UTF-8 string.";
  }

  public String getFontName()
  {
    return this.fontName;
  }

  /**
   * The name can be replaced after construction, independent of the inherited identifying numbers.
   */
  public void setFontName(String fontName)
  {
    this.fontName = fontName;
  }

  public PDFA2FontErrorNameNotUTF8(String fontName, int objectNumber, int genNumber)
  {
    this.fontName = fontName;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
