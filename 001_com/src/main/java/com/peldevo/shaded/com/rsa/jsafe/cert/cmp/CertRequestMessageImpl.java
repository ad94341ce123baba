/*
 * Builds an initialization, certification or key update request holding one or two certificate
 * requests. The two-request constructor first runs the one-request constructor and then appends
 * the second request, so the type and null checks also apply to the first request.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import com.peldevo.shaded.com.rsa.jsafe.cert.CertRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CertRequestMessageImpl
  extends HeaderedCMPRequestMessage
  implements CertRequestMessage
{
  private CMPMessage.Type messageType;
  private List<CertRequest> requests;
  
  public CertRequestMessageImpl(MessageHeaderInfo headerInfo, CMPMessage.Type type, CertRequest request)
  {
    super(headerInfo);
    if ((type == null) || (request == null)) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    // Any other type, for example REVOCATION_REQUEST, is rejected.
    if ((type != CMPMessage.Type.INITIALIZATION_REQUEST) && (type != CMPMessage.Type.KEY_UPDATE_REQUEST) && (type != CMPMessage.Type.CERTIFICATION_REQUEST)) {
      throw new IllegalArgumentException("CMPMessage.Type must be one of INITIALIZATION_REQUEST, CERTIFICATION_REQUEST or KEY_UPDATE_REQUEST");
    }
    messageType = type;
    requests = new ArrayList();
    requests.add(request);
  }
  
  public CertRequestMessageImpl(MessageHeaderInfo headerInfo, CMPMessage.Type type, CertRequest firstRequest, CertRequest secondRequest)
  {
    this(headerInfo, type, firstRequest);
    if (secondRequest == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    requests.add(secondRequest);
  }
  
  public CMPMessage.Type getMessageType()
  {
    return messageType;
  }
  
  public List<CertRequest> getRequests()
  {
    // The view is read-only for callers but reflects the internal list.
    return Collections.unmodifiableList(requests);
  }
}
