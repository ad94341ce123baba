/*
 * Abstract error-code type that only groups codes under one supertype.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractContentStreamErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractContentStreamErrorCode()
  {

  }
}
