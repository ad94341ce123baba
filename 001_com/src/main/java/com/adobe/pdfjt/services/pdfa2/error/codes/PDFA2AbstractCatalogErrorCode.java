/*
 * Abstract error-code subtype with an empty constructor and no members.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractCatalogErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractCatalogErrorCode()
  {

  }
}
