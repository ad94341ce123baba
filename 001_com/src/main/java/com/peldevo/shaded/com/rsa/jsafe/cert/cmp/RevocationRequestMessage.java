/*
 * Request listing one or more certificates to revoke.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import java.util.List;

public abstract interface RevocationRequestMessage
  extends CMPRequestMessage
{
  public abstract List<RevocationDetails> getRevocationDetails();
}
