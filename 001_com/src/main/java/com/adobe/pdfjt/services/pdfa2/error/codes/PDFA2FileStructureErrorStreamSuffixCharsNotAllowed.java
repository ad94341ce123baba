/*
 * Reports a stream keyword not followed by CR LF or a lone LF. toString states the rule, while
 * getAcrobatComplaintMessage returns a broader formatting wording.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorStreamSuffixCharsNotAllowed
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "Streams - The stream keyword is not followed by either by a CR and LF or by a single LF.";
  }

  public String getAcrobatComplaintMessage()
  {
    return "Syntax problem: Stream dictionary improperly formatted.";
  }

  public PDFA2FileStructureErrorStreamSuffixCharsNotAllowed(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
