/*
 * A single certificate response: its request ID, its status, and the issued certificate. The
 * certificate is read either directly or through a private key. CertConfirmationMessageImpl tries
 * getCertificate() first and switches to the key form only when that returns null.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

public abstract interface CertResponse
{
  public abstract BigInteger getRequestID();
  
  public abstract StatusInfo getStatusInfo();
  
  public abstract X509Certificate getCertificate();
  
  public abstract X509Certificate getCertificate(PrivateKey privateKey)
    throws GeneralSecurityException;
  
  public abstract PrivateKey getPrivateKey(PrivateKey privateKey)
    throws GeneralSecurityException;
  
  public abstract Map<String, String> getResponseInfo();
  
  public abstract boolean isPublished();
  
  public abstract List<GeneralName> getPubLocations();
}
