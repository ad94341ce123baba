/*
 * Annotation error for a form field with an AA entry, storing the annotation's subtype, flags and
 * object reference given at construction.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorAdditionalActionsNotAllowed extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorAdditionalActionsNotAllowed(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Form field has AA (additional actions) entry.";
  }
}
