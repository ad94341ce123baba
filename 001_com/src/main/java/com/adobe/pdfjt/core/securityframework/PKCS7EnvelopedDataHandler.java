/*
 * Declares PKCS #7 enveloped-data work: building an envelope from content for several recipient
 * credentials under given options, and getting envelope data for one credential.
 */
package com.adobe.pdfjt.core.securityframework;

import com.adobe.pdfjt.core.credentials.Credentials;

import java.util.Map;

public abstract interface PKCS7EnvelopedDataHandler
{
  public abstract byte[] buildPKCS7EnvelopedData(Credentials[] paramArrayOfCredentials, byte[] paramArrayOfByte, Map encryptionOptions)
    throws Exception;
  
  public abstract byte[] getEnvelopeData(Credentials paramCredentials, byte[] paramArrayOfByte)
    throws Exception;
}
