/*
 * Protection settings for signing a message: an algorithm name, the private key that signs, and
 * the recipient's certificate. All three are required and are stored as given, without copying.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SignatureProtection
  implements MessageProtection
{
  private String algorithm;
  private PrivateKey signingKey;
  private X509Certificate recipientCert;
  
  public SignatureProtection(String algorithm, PrivateKey signingKey, X509Certificate recipientCert)
  {
    if ((algorithm == null) || (signingKey == null) || (recipientCert == null)) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.algorithm = algorithm;
    this.signingKey = signingKey;
    this.recipientCert = recipientCert;
  }
  
  public String getAlgorithm()
  {
    return algorithm;
  }
  
  public X509Certificate getRecipientCert()
  {
    return recipientCert;
  }
  
  public PrivateKey getSigningKey()
  {
    return signingKey;
  }
}
