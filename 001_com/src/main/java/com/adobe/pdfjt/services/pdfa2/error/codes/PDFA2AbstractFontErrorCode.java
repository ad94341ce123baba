/*
 * Abstract subtype grouping error codes; all state lives in the base.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractFontErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractFontErrorCode()
  {

  }
}
