/*
 * Revocation request built from a header and a non-empty list of revocation details with no null
 * entries. The list is copied into an unmodifiable list, so later changes to the caller's list are
 * not seen.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RevocationRequestMessageImpl
  extends HeaderedCMPRequestMessage
  implements RevocationRequestMessage
{
  private List<RevocationDetails> revocationDetails;
  
  public RevocationRequestMessageImpl(MessageHeaderInfo headerInfo, List<RevocationDetails> revocations)
  {
    super(headerInfo);
    if ((revocations == null) || (revocations.isEmpty()) || (revocations.contains(null))) {
      throw new IllegalArgumentException("revocations must be non-null, non-empty list of RevocationDetails.");
    }
    revocationDetails = Collections.unmodifiableList(new ArrayList(revocations));
  }
  
  public List<RevocationDetails> getRevocationDetails()
  {
    return revocationDetails;
  }
  
  public CMPMessage.Type getMessageType()
  {
    // Always REVOCATION_REQUEST, whatever the header holds.
    return CMPMessage.Type.REVOCATION_REQUEST;
  }
}
