/*
 * Response carrying CA certificates and certificate responses. CertConfirmationMessageImpl reads
 * both the list and getCertResponse.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import java.security.cert.X509Certificate;
import java.util.List;

public abstract interface CertResponseMessage
  extends CMPResponseMessage
{
  public abstract List<X509Certificate> getCACertificates();
  
  public abstract List<CertResponse> getCertResponseList();
  
  public abstract CertResponse getCertResponse();
}
