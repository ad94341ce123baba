/*
 * Flags a stream object whose dictionary contains an FDecodeParams entry; only the object and
 * generation numbers are stored.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorStreamFDecodeParamsKeyPresent
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "Stream object contains FDecodeParams entry.";
  }

  public PDFA2FileStructureErrorStreamFDecodeParamsKeyPresent(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
