/*
 * Abstract grouping subtype of the base code, with no own state.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractFieldErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractFieldErrorCode()
  {

  }
}
