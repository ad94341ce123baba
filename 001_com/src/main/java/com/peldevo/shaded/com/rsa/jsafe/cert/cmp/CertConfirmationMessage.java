/*
 * Request that reports back a status for each received certificate.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import java.util.List;

public abstract interface CertConfirmationMessage
  extends CMPRequestMessage
{
  public abstract List<CertStatus> getCertStatuses();
}
