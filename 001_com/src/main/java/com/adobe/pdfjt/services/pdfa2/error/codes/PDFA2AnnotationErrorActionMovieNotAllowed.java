/*
 * Fixed-text annotation error for a Movie action, recording the annotation's subtype, flag value
 * and object reference passed to its constructor.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2AnnotationErrorActionMovieNotAllowed extends PDFA2AbstractAnnotationErrorCode
{
  public PDFA2AnnotationErrorActionMovieNotAllowed(String subType, int flags, int objectNumber, int genNumber)
  {
    this.subType = subType;
    this.flags = flags;
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }

  public String toString()
  {
    return "Contains action of type Movie.";
  }
}
