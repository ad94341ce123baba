/*
 * Declares the public-key kind of SecurityKey, including a factory method, so one instance can
 * produce keys for other credentials.
 */
package com.adobe.pdfjt.core.securityframework.impl;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.SecurityKey;
import com.adobe.pdfjt.core.securityframework.SecurityManager;

import java.util.Map;

/**
 * A key made from credentials (a private key and its certificate), for the public-key handler.
 */
public interface SecurityKeyPKIInterface
  extends SecurityKey
{
  /**
   * Factory method returning a key for the credentials and encryption parameters, using the given
   * providers (or the default ones for null).
   */
  SecurityKeyPKIInterface makeSecurityKey(Credentials credentials, Map encryptParams, SecurityProvidersImpl secProviders)
    throws PDFSecurityException;

  /**
   * Redeclared from SecurityKey with the same contract.
   */
  @Override
  SecurityManager getSecurityManager();
}
