/*
 * Abstract error-code grouping type that declares no members of its own.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractOutputIntentErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractOutputIntentErrorCode()
  {

  }
}
