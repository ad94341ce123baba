/*
 * Reports a font whose license flag forbids embedding, storing only the object and generation
 * numbers given.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FontErrorEmbeddingFailedPermissionError
  extends PDFA2AbstractFontErrorCode
{
  public String toString()
  {
    return "Font license flag prohibits embedding.";
  }

  public PDFA2FontErrorEmbeddingFailedPermissionError(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
