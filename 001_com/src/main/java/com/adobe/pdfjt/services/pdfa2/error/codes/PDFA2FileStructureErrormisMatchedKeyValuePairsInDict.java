/*
 * Reports a dictionary whose key count differs from its value count, storing only the object and
 * generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrormisMatchedKeyValuePairsInDict
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "Invalid Dictionary: Number of keys differ from value.";
  }

  public PDFA2FileStructureErrormisMatchedKeyValuePairsInDict(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
