/*
 * Reports a stream whose Length entry is wrong, keeping object and generation numbers only.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorStreamLengthIncorrect
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "Streams - Length incorrect.";
  }

  /**
   * Gives a second, differently worded message alongside the one from toString.
   */
  public String getAcrobatComplaintMessage()
  {
    return "Syntax problem: Stream dictionary has improper length entry.";
  }

  public PDFA2FileStructureErrorStreamLengthIncorrect(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
