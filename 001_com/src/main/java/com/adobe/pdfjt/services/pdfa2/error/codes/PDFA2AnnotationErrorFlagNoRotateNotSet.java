/*
 * Annotation error whose message reports the NoRotate flag of a text annotation, storing subtype,
 * flags and object reference from its constructor.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorFlagNoRotateNotSet extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorFlagNoRotateNotSet(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Text Annotation NoRotate flag set.";
  }
}
