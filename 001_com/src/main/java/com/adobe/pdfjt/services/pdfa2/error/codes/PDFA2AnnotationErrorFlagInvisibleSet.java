/*
 * Annotation error for a set Invisible flag, keeping the full flags value, the subtype and the
 * object reference from its constructor.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorFlagInvisibleSet extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorFlagInvisibleSet(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Annotation Invisible flag set.";
  }
}
