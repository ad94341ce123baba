/*
 * Abstract error-code type with an empty constructor and no fields.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractFileStructureErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractFileStructureErrorCode()
  {

  }
}
