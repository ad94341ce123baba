/*
 * Generic font embedding failure with no detail beyond the object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorEmbeddingFailure
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Failure while embedding font.";
  }

  public PDFA2FontErrorEmbeddingFailure(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
