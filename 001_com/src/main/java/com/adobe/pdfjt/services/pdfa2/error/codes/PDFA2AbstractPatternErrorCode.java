/*
 * Abstract grouping type over the base error code, with no members.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractPatternErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractPatternErrorCode()
  {

  }
}
