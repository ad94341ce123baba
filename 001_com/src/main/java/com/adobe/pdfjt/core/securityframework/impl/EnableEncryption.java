/*
 * Declares the encryption side of a document, which keeps separate security managers for
 * decryption and encryption. Each manager is set with a parameter map and a byte array and cleared
 * by its own reset method. Callers then authenticate a security handler and read the encryption or
 * decryption parameters. They can encrypt or decrypt strings and streams, and fetch the stream and
 * string handlers for either direction.
 */
package com.adobe.pdfjt.core.securityframework.impl;

import com.adobe.internal.io.stream.InputByteStream;
import com.adobe.internal.io.stream.OutputByteStream;
import com.adobe.pdfjt.core.exceptions.PDFIOException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityAuthorizationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityConfigurationException;
import com.adobe.pdfjt.core.exceptions.PDFSecurityException;
import com.adobe.pdfjt.core.securityframework.DecryptedState;
import com.adobe.pdfjt.core.securityframework.EncryptionHandler;
import com.adobe.pdfjt.core.securityframework.SecurityHandler;
import com.adobe.pdfjt.core.securityframework.SecurityManager;

import java.util.Map;

public abstract interface EnableEncryption
{
  /**
   * Only the decryption setter declares PDFSecurityException, so callers must handle a failure
   * here but not when setting the encryption manager.
   */
  void setDecryptionSecurityManager(SecurityManager paramSecurityManager, Map paramMap, byte[] paramArrayOfByte)
    throws PDFSecurityException;
  
  void setEncryptionSecurityManager(SecurityManager paramSecurityManager, Map paramMap, byte[] paramArrayOfByte);
  
  void resetEncryptionSecurityManager();
  
  void resetDecryptionSecurityManager();
  
  SecurityManager getEncryptionSecurityManager();
  
  SecurityManager getDecryptionSecurityManager();
  
  Map getEncryptionParameters()
    throws PDFSecurityAuthorizationException;
  
  Map getDecryptionParameters()
    throws PDFSecurityAuthorizationException;
  
  /**
   * The two authenticateSecurity overloads differ only in whether a source encrypt dictionary and
   * its context bytes are passed in explicitly.
   */
  boolean authenticateSecurity(SecurityHandler securityHandler, DecryptedState decryptedState)
    throws PDFSecurityAuthorizationException, PDFSecurityConfigurationException;
  
  boolean authenticateSecurity(Map sourceEncryptDictionary, byte[] sourceContextSpecific, SecurityHandler securityHandler, DecryptedState decryptedState)
    throws PDFSecurityAuthorizationException, PDFSecurityConfigurationException;
  
  /**
   * The string methods return the transformed bytes, while the stream methods read from an input
   * stream and write the result into the given output stream.
   */
  byte[] encryptString(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws PDFSecurityException;
  
  byte[] decryptString(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws PDFSecurityException;
  
  void decryptStream(String paramString, InputByteStream paramInputByteStream, OutputByteStream paramOutputByteStream, byte[] paramArrayOfByte)
    throws PDFSecurityException, PDFIOException;
  
  void encryptStream(String paramString, InputByteStream paramInputByteStream, OutputByteStream paramOutputByteStream, byte[] paramArrayOfByte)
    throws PDFSecurityException, PDFIOException;
  
  /**
   * Stream handlers are picked by a string argument for each stream, while the string handlers for
   * each direction take no argument.
   */
  EncryptionHandler getStreamEncryptionHandler(String paramString)
    throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException;
  
  EncryptionHandler getStringEncryptionHandler()
    throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException;
  
  EncryptionHandler getStreamDecryptionHandler(String paramString)
    throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException;
  
  EncryptionHandler getStringDecryptionHandler()
    throws PDFSecurityConfigurationException, PDFSecurityAuthorizationException;
  
  SecurityHandler getSecurityHandler();
}
