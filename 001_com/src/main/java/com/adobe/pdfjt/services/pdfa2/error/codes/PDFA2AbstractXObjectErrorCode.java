/*
 * Abstract error-code subtype with no state beyond the base class.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractXObjectErrorCode extends PDFA2AbstractErrorCode
{
  public PDFA2AbstractXObjectErrorCode()
  {

  }
}
