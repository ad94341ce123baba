/*
 * Annotation error for an AF entry of invalid type, keeping the annotation's subtype, flags and
 * object reference given to the constructor.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorAFEntryInAnnotationNotValid extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorAFEntryInAnnotationNotValid(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "AF entry in Annotation dictionary has invalid type.";
  }
}
