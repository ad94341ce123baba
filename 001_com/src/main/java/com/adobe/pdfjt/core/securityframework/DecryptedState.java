/*
 * Declares the state that decryption leaves behind. It holds a default encryption key and further
 * keys stored and fetched by a string name or key type, plus an optional boxed permissions value.
 * It can also produce a security manager for a given COS document. Being Serializable,
 * implementations can be written out and read back with this state.
 */
package com.adobe.pdfjt.core.securityframework;

import com.adobe.pdfjt.core.cos.CosDocument;
import com.adobe.pdfjt.core.exceptions.PDFCosParseException;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityAuthorizationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;

import java.io.Serializable;

public abstract interface DecryptedState
    extends Serializable
{
  byte[] getEncryptKey();
  
  byte[] getEncryptKey(String name);
  
  void setEncryptKey(String keyType, byte[] encryptKey);
  
  void setEncryptKey(byte[] encryptKey);
  
  void setPerms(Integer p);
  
  public abstract Integer getPerms();
  
  SecurityManager getSecurityManager(CosDocument paramCosDocument)
    throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException, PDFCosParseException, PDFIOException, PDFSecurityException;
}
