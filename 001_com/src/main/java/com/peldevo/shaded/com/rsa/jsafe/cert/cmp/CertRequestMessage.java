/*
 * Request holding the certificate requests, in the order getRequests returns them.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequest;

import java.util.List;

public abstract interface CertRequestMessage
  extends CMPRequestMessage
{
  public abstract List<CertRequest> getRequests();
}
