package com.adobe.pdfjt.pdf.interactive;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

/**
 * this enumeration is used to make type safe
 * access to the predominant reading order property
 * key on a struct element 
 *
 */
public enum PDFPredominantReadingOrder implements PDFASNameInterface
{
  /**
   * left to right read order
   */
  LeftToRight( ASName.create("L2R")),
  /**
   * right to left read order
   */
  RightToLeft(ASName.create("R2L"));
  
  private ASName mOrder;
  private PDFPredominantReadingOrder (ASName order)
  {
    mOrder = order;
  }
  
  /**
   * Returns the constant whose name is the same ASName object as order, compared with ==. A null
   * or any other name returns null.
   */
  public static PDFPredominantReadingOrder getInstance(ASName order)
  {
    for (PDFPredominantReadingOrder item :values())
    {
      if (item.getName() == order)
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
    return mOrder;
  }
}
