/*
 * Abstract code type that PDFA2XMPErrorCollector stores; adds no state.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractXMPErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractXMPErrorCode()
  {

  }
}
