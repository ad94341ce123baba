/*
 * Annotation error whose fixed message names a GoTo3DView action; PDFA2ErrorSet prints it under
 * the PDFA2AnnotationError tag.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorActionGoTo3DViewNotAllowed extends PDFA2AbstractAnnotationErrorCode
{

  public PDFA2AnnotationErrorActionGoTo3DViewNotAllowed(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Contains action of type GoTo3DView.";
  }
}
