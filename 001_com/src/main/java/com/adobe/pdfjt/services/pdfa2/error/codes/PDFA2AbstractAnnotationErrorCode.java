/*
 * Annotation error base that adds the annotation's subtype and flag value to the object reference,
 * holding null and 0 until set.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractAnnotationErrorCode extends PDFA2AbstractErrorCode
{
  protected String subType = null;
  protected int flags = 0;

  public String getSubType()
  {
    return subType;
  }

  public void setSubType(String subType)
  {
    this.subType = subType;
  }

  public int getFlags()
  {
    return flags;
  }

  public void setFlags(int flags)
  {
    this.flags = flags;
  }
}
