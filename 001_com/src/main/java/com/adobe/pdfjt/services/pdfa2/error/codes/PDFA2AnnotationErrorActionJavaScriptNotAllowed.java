/*
 * Annotation error for a JavaScript action, holding the annotation's subtype, flags and object
 * reference; toString, and so the complaint message, is fixed text.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorActionJavaScriptNotAllowed extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorActionJavaScriptNotAllowed(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Contains action of type JavaScript.";
  }
}
