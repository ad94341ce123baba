/*
 * Records use of a stream filter outside the ISO 32000-1 list. It holds the filter name and the
 * object and generation numbers of the object where that filter appeared.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorNonStandardFilterUsed
  extends PDFA2AbstractFileStructureErrorCode
{
  private String filterName;

  public String toString()
  {
    return "Document uses compression type that is not listed in ISO 32000-1.";
  }

  public String getFilterName()
  {
    return this.filterName;
  }

  public void setFilterName(String filterName) {
    this.filterName = filterName;
  }

  public PDFA2FileStructureErrorNonStandardFilterUsed(String filterName, int objectNumber, int genNumber)
  {
    this.filterName = filterName;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
