/*
 * Abstract error-code subtype adding no fields or methods.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractPageErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractPageErrorCode()
  {

  }
}
