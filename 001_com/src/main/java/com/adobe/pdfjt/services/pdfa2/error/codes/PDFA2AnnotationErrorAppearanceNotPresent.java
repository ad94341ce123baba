/*
 * Annotation error for an annotation with no appearance, holding its subtype, flags and object
 * reference alongside the fixed message text.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorAppearanceNotPresent extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorAppearanceNotPresent(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Annotation has no appearance defined.";
  }
}
