/*
 * Reports an indirect object whose obj keyword lacks a following EOL marker; it carries only the
 * object and generation numbers.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public class PDFA2FileStructureErrorObjKwdNotFollowedByEOL
  extends PDFA2AbstractFileStructureErrorCode
{
  public String toString()
  {
    return "Syntax problem: Indirect object 'obj' keyword not followed by an EOL marker.";
  }

  public PDFA2FileStructureErrorObjKwdNotFollowedByEOL(int objectNumber, int genNumber)
  {
    this.objectNumber = objectNumber;
    this.genNumber = genNumber;
  }
}
