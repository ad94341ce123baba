/*
 * Annotation error for an ImportData action; its message is constant, so the stored subtype, flags
 * and object reference carry the per-instance detail.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorActionImportDataNotAllowed extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorActionImportDataNotAllowed(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Contains action of type ImportData.";
  }
}
