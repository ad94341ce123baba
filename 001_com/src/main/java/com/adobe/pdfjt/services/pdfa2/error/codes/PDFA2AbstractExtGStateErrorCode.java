/*
 * Abstract error-code type adding nothing beyond its base class.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractExtGStateErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractExtGStateErrorCode()
  {

  }
}
