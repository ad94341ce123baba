/*
 * Annotation error for a set NoView flag, recording the annotation's subtype, its full flags value
 * and its object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorFlagNoViewSet extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorFlagNoViewSet(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Annotation NoView flag set.";
  }
}
