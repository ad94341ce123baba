/*
 * Abstract error-code type adding no state or behaviour to its base.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractBookmarkErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractBookmarkErrorCode()
  {

  }
}
