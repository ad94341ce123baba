/*
 * Annotation error for a SetOCGState action, recording subtype, flags and object reference;
 * PDFA2ErrorSet lists it under the PDFA2AnnotationError tag.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorActionSetOCGStateNotAllowed extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorActionSetOCGStateNotAllowed(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Contains action of type SetOCGState.";
  }
}
