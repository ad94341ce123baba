/*
 * Annotation error for a set Hidden flag; the flags value passed in is stored as given, along with
 * subtype and object reference.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorFlagHiddenSet extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorFlagHiddenSet(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Annotation Hidden flag set.";
  }
}
