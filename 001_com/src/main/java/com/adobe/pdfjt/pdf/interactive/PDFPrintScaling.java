package com.adobe.pdfjt.pdf.interactive;

import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.document.PDFASNameInterface;

/**
 * this enumeration supports the PrintScaling ViewerPreferences
 * value which allows one to set the initial default state of the print dialog
 *
 */
public enum PDFPrintScaling implements PDFASNameInterface
{
  /** no scaling */
  None(ASName.create("None")),
  /** application default scaling */
  AppDefault( ASName.create("AppDefault"));
  
  private ASName mScaling;
  private PDFPrintScaling (ASName scaling)
  {
    mScaling = scaling;
  }
  
  /**
   * Names are compared by reference against the ones created for each constant. Null or an
   * unrecognised value returns null, so callers need their own default.
   */
  public static PDFPrintScaling getInstance(ASName scaling)
  {
    for (PDFPrintScaling item :values())
    {
      if (item.getName() == scaling)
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
    return mScaling;
  }
}
