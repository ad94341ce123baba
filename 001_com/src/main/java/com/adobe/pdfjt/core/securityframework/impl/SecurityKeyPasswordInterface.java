/*
 * Declares the password kind of SecurityKey. Its factory method makes keys for a given document
 * and password, and its accessors return the document's two passwords.
 */
package com.adobe.pdfjt.core.securityframework.impl;

import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.exceptions.PDFInvalidDocumentException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.SecurityKey;
import com.adobe.pdfjt.core.securityframework.SecurityManager;

/**
 * A key made from a password, for the standard security handler.
 */
public interface SecurityKeyPasswordInterface
  extends SecurityKey
{
  /**
   * Factory method returning a key for the document and password, using the given providers (or
   * the default ones for null).
   */
  SecurityKeyPasswordInterface makeSecurityKey(CosDocument document, byte[] password, SecurityProvidersImpl secProviders)
    throws PDFSecurityException;

  /**
   * The owner password of the document the key opened, or null when the document is not secured
   * by the standard handler.
   */
  byte[] getOwnerPassword() throws PDFInvalidDocumentException, PDFSecurityException;

  /**
   * The user password of the document the key opened, or null as for getOwnerPassword.
   */
  byte[] getUserPassword() throws PDFInvalidDocumentException, PDFSecurityException;

  /**
   * Redeclared from SecurityKey. This is the manager that decrypts the document the key opened.
   */
  @Override
  SecurityManager getSecurityManager();
}
