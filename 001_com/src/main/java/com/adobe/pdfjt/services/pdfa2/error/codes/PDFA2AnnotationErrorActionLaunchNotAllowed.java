/*
 * Annotation error for a Launch action whose constructor overwrites the zero object and generation
 * numbers set by the base constructor.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorActionLaunchNotAllowed extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorActionLaunchNotAllowed(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Contains action of type Launch.";
  }
}
