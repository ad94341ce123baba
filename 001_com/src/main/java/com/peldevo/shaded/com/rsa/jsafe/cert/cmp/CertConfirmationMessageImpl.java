/*
 * Builds a certificate confirmation request from a received certificate response message. Each
 * constructor checks for null inputs and that there are exactly one or two certificate responses,
 * then mirrors the response header through copyHeader. It then calls addCertStatus once per
 * response, in list order, pairing each response with the caller's status. The message always
 * reports CERTIFICATE_CONFIRM and remembers the type of the response it confirms.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class CertConfirmationMessageImpl
  extends HeaderedCMPRequestMessage
  implements CertConfirmationMessage
{
  /**
   * Holds one entry per certificate response, in response-list order, so its size equals the count
   * checked in the constructor.
   */
  private final List<CertStatus> certStatuses = new ArrayList();
  /**
   * The responder's sender nonce, echoed back as this message's recipient nonce. It is null when
   * the response carried none.
   */
  private byte[] recipientNonce;
  private CMPMessage.Type messageTypeToConfirm;
  
  /**
   * No private key is supplied here, so addCertStatus passes null to getCertificate(PrivateKey)
   * when the response has no plain certificate.
   */
  public CertConfirmationMessageImpl(CertResponseMessage responseMessage, StatusInfo statusInfo)
  {
    if ((responseMessage == null) || (statusInfo == null)) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    // The count is checked before copyHeader, so a response with zero or two entries fails before
    // the header is built.
    if (responseMessage.getCertResponseList().size() != 1) {
      throw new CMPInvalidRequestException("Response message expected one certificate response.");
    }
    copyHeader(responseMessage);
    addCertStatus(responseMessage.getCertResponseList().get(0), null, statusInfo);
  }
  
  /**
   * The first status is paired with response 0 and the second with response 1, so swapping the
   * arguments attaches each status to the other certificate.
   */
  public CertConfirmationMessageImpl(CertResponseMessage responseMessage, StatusInfo firstStatusInfo, StatusInfo secondStatusInfo)
  {
    if ((responseMessage == null) || (firstStatusInfo == null) || (secondStatusInfo == null)) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    if (responseMessage.getCertResponseList().size() != 2) {
      throw new CMPInvalidRequestException("Response message expected two certificate responses.");
    }
    copyHeader(responseMessage);
    addCertStatus(responseMessage.getCertResponseList().get(0), null, firstStatusInfo);
    addCertStatus(responseMessage.getCertResponseList().get(1), null, secondStatusInfo);
  }
  
  /**
   * Unlike the two-response key form, this form does not check privateKey for null. The key is
   * used only when the response has no plain certificate.
   */
  public CertConfirmationMessageImpl(CertResponseMessage responseMessage, PrivateKey privateKey, StatusInfo statusInfo)
  {
    if ((responseMessage == null) || (statusInfo == null)) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    if (responseMessage.getCertResponseList().size() != 1) {
      throw new CMPInvalidRequestException("Response message expected one certificate response.");
    }
    copyHeader(responseMessage);
    // Uses getCertResponse instead of element 0 of the list. The size check above requires exactly
    // one entry.
    addCertStatus(responseMessage.getCertResponse(), privateKey, statusInfo);
  }
  
  public CertConfirmationMessageImpl(CertResponseMessage responseMessage, PrivateKey privateKey, StatusInfo firstStatusInfo, StatusInfo secondStatusInfo)
  {
    if ((responseMessage == null) || (privateKey == null) || (firstStatusInfo == null) || (secondStatusInfo == null)) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    if (responseMessage.getCertResponseList().size() != 2) {
      throw new CMPInvalidRequestException("Response message expected two certificate responses.");
    }
    copyHeader(responseMessage);
    addCertStatus(responseMessage.getCertResponseList().get(0), privateKey, firstStatusInfo);
    addCertStatus(responseMessage.getCertResponseList().get(1), privateKey, secondStatusInfo);
  }
  
  /**
   * Only a status of ACCEPTED or GRANTED_WITH_MOD passes. A GeneralSecurityException from
   * decryption is wrapped in an unchecked CMPException. The new CertStatus captures the request
   * ID, certificate and status as final locals, so it always returns those same values.
   */
  private void addCertStatus(CertResponse response, PrivateKey privateKey, final StatusInfo statusInfo)
  {
    if ((response.getStatusInfo().getStatus() != StatusInfo.Status.ACCEPTED) && (response.getStatusInfo().getStatus() != StatusInfo.Status.GRANTED_WITH_MOD)) {
      throw new CMPInvalidRequestException("Response did not contain certificate.");
    }
    try
    {
      final BigInteger requestID = response.getRequestID();
      final X509Certificate certificate;
      // An encrypted certificate is only available through the private key.
      if (response.getCertificate() == null) {
        certificate = response.getCertificate(privateKey);
      } else {
        certificate = response.getCertificate();
      }
      // Also reached when decryption with the key yields null.
      if (certificate == null) {
        throw new CMPInvalidRequestException("Response did not contain a certificate.");
      }
      certStatuses.add(new CertStatus()
      {
        public X509Certificate getCert()
        {
          return certificate;
        }
        
        public BigInteger getRequestID()
        {
          return requestID;
        }
        
        public StatusInfo getStatusInfo()
        {
          return statusInfo;
        }
      });
    }
    catch (GeneralSecurityException e)
    {
      throw new CMPException("Could not decrypt certificate", e);
    }
  }
  
  /**
   * Turns the received header around: their recipient becomes our sender and their sender our
   * recipient, and so do their key IDs. Their sender nonce is kept as our recipient nonce. Null
   * names, key IDs and transaction IDs are skipped because their setters reject null.
   */
  private void copyHeader(CertResponseMessage responseMessage)
  {
    recipientNonce = responseMessage.getSenderNonce();
    header = new MessageHeaderInfo();
    if (responseMessage.getRecipient() != null) {
      header.setSender(responseMessage.getRecipient());
    }
    if (responseMessage.getSender() != null) {
      header.setRecipient(responseMessage.getSender());
    }
    if (responseMessage.getTransactionID() != null) {
      header.setTransactionID(responseMessage.getTransactionID());
    }
    if (responseMessage.getRecipientKeyID() != null) {
      header.setSenderKeyID(responseMessage.getRecipientKeyID());
    }
    if (responseMessage.getSenderKeyID() != null) {
      header.setRecipientKeyID(responseMessage.getSenderKeyID());
    }
    messageTypeToConfirm = responseMessage.getMessageType();
  }
  
  public List<CertStatus> getCertStatuses()
  {
    return certStatuses;
  }
  
  public byte[] getRecipientNonce()
  {
    // Returns a copy so callers cannot change the stored nonce; null stays null.
    return recipientNonce == null ? null : (byte[])recipientNonce.clone();
  }
  
  public CMPMessage.Type getMessageType()
  {
    return CMPMessage.Type.CERTIFICATE_CONFIRM;
  }
  
  public CMPMessage.Type getMessageTypeToConfirm()
  {
    return messageTypeToConfirm;
  }
}
