/*
 * Read-only view of the message type and header fields that every CMP request and response in this
 * package exposes. The version constants are the values getVersion can be compared against.
 */
package com.peldevo.shaded.com.rsa.jsafe.cert.cmp;

import com.peldevo.shaded.com.rsa.jsafe.cert.GeneralName;

import java.security.cert.Certificate;
import java.util.Date;
import java.util.List;

public abstract interface CMPMessage
{
  public static final int CMP_VERSION_1999 = 1;
  public static final int CMP_VERSION_2000 = 2;
  
  public abstract Type getMessageType();
  
  public abstract int getVersion();
  
  public abstract GeneralName getSender();
  
  public abstract GeneralName getRecipient();
  
  public abstract Date getMessageTime();
  
  public abstract byte[] getSenderKeyID();
  
  public abstract byte[] getRecipientKeyID();
  
  public abstract byte[] getTransactionID();
  
  public abstract byte[] getSenderNonce();
  
  public abstract byte[] getRecipientNonce();
  
  public abstract List<String> getFreeText();
  
  public abstract List<byte[]> getGeneralInfo();
  
  public abstract List<Certificate> getExtraCertificates();
  
  public static enum Type
  {
    /**
     * CertConfirmationMessageImpl always reports CERTIFICATE_CONFIRM, and CertRequestMessageImpl
     * accepts only INITIALIZATION_REQUEST, CERTIFICATION_REQUEST and KEY_UPDATE_REQUEST.
     */
    INITIALIZATION_REQUEST,  INITIALIZATION_RESPONSE,  CERTIFICATION_REQUEST,  CERTIFICATION_RESPONSE,  KEY_UPDATE_REQUEST,  KEY_UPDATE_RESPONSE,  REVOCATION_REQUEST,  REVOCATION_RESPONSE,  CONFIRMATION,  ERROR_MESSAGE,  CERTIFICATE_CONFIRM;
    
    private Type() {}
  }
}
