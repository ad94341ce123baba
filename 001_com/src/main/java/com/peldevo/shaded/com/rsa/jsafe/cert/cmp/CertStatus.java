/*
 * One confirmation entry: the certificate, its request ID, and the status sent back for it.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

public abstract interface CertStatus
{
  public abstract X509Certificate getCert();
  
  public abstract BigInteger getRequestID();
  
  public abstract StatusInfo getStatusInfo();
}
