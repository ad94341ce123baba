/*
 * Response to a revocation request. It gives statuses, CRLs, and the revoked certificates, each
 * identified by the issuer and serial number pair that CertID carries.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.util.List;

public abstract interface RevocationResponseMessage
  extends CMPResponseMessage
{
  public abstract List<StatusInfo> getStatusInfos();
  
  public abstract List<X509CRL> getCRLs();
  
  public abstract List<CertID> getRevokedCerts();
  
  public static abstract interface CertID
  {
    public abstract GeneralName getIssuer();
    
    public abstract BigInteger getSerialNumber();
  }
}
