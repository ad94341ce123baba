/*
 * Abstract subtype of the base error code with no added members.
 */
package com.adobe.pdfjt.services.pdfa2.error.codes;

public abstract class PDFA2AbstractDocumentMetadataErrorCode extends PDFA2AbstractErrorCode
{

  public PDFA2AbstractDocumentMetadataErrorCode()
  {

  }
}
