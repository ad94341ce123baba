/*
 * Declares a public-key security lock that can build a new lock from an encrypt dictionary and
 * security providers. It also produces recipient bytes from a metadata state, identities, an
 * on/off flag and recipient parameters.
 */
package com.adobe.pdfjt.core.securityframework.impl;

import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.SecurityLock;
import com.adobe.pdfjt.core.securityframework.pki.Identities;

import java.util.Map;

public abstract interface SecurityLockPKIInterface
  extends SecurityLock
{
  SecurityLockPKIInterface makeSecurityLock(Map encryptDict, SecurityProvidersImpl secProviders)
    throws PDFSecurityException;
  
  byte[] buildRecipients(String metaDataState, Identities identities, boolean turnItOff, Map recipEncryptParams)
    throws PDFSecurityException;
}
