/*
 * Abstract error-code grouping type; everything comes from its base class.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractColorSpaceErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractColorSpaceErrorCode()
  {

  }
}
