package com.adobe.pdfjt.pdf.interactive;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

/**
 * this enumeration supports the paper handling option
 * used when printing the document
 *
 */
public enum PDFPrintingPaperHandling implements PDFASNameInterface
{
  /**
   * print only on one side of the page
   */
  Simplex(ASName.create("Simplex")),
  /**
   * print on both sides of the page and flip each page on short side edge
   */
  DuplexFlipShortEdge(ASName.create("DuplexFlipShortEdge")),
  /**
   * print on both sides of the page and flip each page on long side edge
   */
  DuplexFlipLongEdge(ASName.create("DuplexFlipLongEdge"));
  
  private ASName mHandle;
  private PDFPrintingPaperHandling (ASName handle)
  {
    mHandle = handle;
  }
  
  /**
   * Scans all three constants, comparing names by reference with ==. Returns null when handle is
   * null or matches none of Simplex, DuplexFlipShortEdge and DuplexFlipLongEdge.
   */
  public static PDFPrintingPaperHandling getInstance(ASName handle)
  {
    for (PDFPrintingPaperHandling item :values())
    {
      if (item.getName() == handle)
      {
        return item;
      }
    }
    return null;
  }

  /* (non-Javadoc)
   * @see com.adobe.pdfjt.pdf.document.PDFASNameInterface#getName()
   */
  public ASName getName()
  {
    return mHandle;
  }
}
