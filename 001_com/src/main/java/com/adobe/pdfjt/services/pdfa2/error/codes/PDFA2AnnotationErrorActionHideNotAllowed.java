/*
 * Fixed-message annotation error for a Hide action, recording subtype, flags, object number and
 * generation number straight into inherited fields.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorActionHideNotAllowed extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorActionHideNotAllowed(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Contains action of type Hide.";
  }
}
