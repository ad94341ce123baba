/*
 * Declares a security handler that authenticates against an encryption dictionary and document ID,
 * either on its own or recording into a supplied decrypted state. After that it serves encryption
 * parameters, encryption handlers chosen by decrypter type and a parameter map, a permission
 * provider, and its decrypted state.
 */
package com.adobe.pdfjt.core.securityframework;

import com.adobe.pdfjt.core.exceptions.PDFSecurityAuthorizationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.permissionprovider.PermissionProvider;

import java.util.Map;

public abstract interface SecurityHandler
{
  boolean authenticate(Map encryptDictionary, byte[] docID)
    throws PDFSecurityAuthorizationException, PDFSecurityConfigurationException;
  
  Map getEncryptParameters();
  
  EncryptionHandler getEncryptionHandler(String decrypterType, Map cosParamDict, byte[] contextSpecific)
    throws PDFSecurityAuthorizationException, PDFSecurityConfigurationException;
  
  public abstract PermissionProvider getPermissionProvider();
  
  boolean authenticate(Map encryptDictionary, byte[] docID, DecryptedState decryptedState)
    throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException;
  
  DecryptedState getDecryptedState();
}
