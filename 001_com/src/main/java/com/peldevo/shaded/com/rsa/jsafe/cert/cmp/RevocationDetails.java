/*
 * Names one certificate to revoke, optionally with CRL entry details. The one-argument constructor
 * leaves crlEntryDetails null, and the two-argument constructor requires both values, so
 * getCRLEntryDetails returns null only for the first form.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import java.security.cert.X509Certificate;
import java.security.cert.X509Extension;

public final class RevocationDetails
{
  private X509Certificate certificate;
  private X509Extension crlEntryDetails;
  
  public RevocationDetails(X509Certificate certificate)
  {
    if (certificate == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.certificate = certificate;
  }
  
  public RevocationDetails(X509Certificate certificate, X509Extension crlEntryDetails)
  {
    if ((certificate == null) || (crlEntryDetails == null)) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.certificate = certificate;
    this.crlEntryDetails = crlEntryDetails;
  }
  
  public X509Certificate getCertificate()
  {
    return certificate;
  }
  
  public X509Extension getCRLEntryDetails()
  {
    return crlEntryDetails;
  }
}
