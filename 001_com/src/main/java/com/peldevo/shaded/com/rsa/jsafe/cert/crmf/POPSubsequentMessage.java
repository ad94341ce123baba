package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;

/**
 * The POPSubsequentMessage class represents the subsequentMessage field of POPOPrivKey. It is used when
 * proof-of-possession of a private key is to be given in a later message, either by challenge response or by encrypted
 * certificate.
 */
public class POPSubsequentMessage extends POPPrivateKeySpec {

  private MessageType messageType;

  /**
   * Creates a POPSubsequentMessage object.
   *
   * @param keyType
   *          The way the key is intended to be used.
   * @param messageType
   *          Value indicating "challengeResp" or "encryptedCert".
   * @exception IllegalArgumentException
   *              keyType or messageType was null.
   */
  public POPSubsequentMessage(KeyType keyType, MessageType messageType) {
    // super checks keyType first, so a null keyType is reported before messageType is examined.
    super(keyType);
    if (messageType == null) {
      throw new IllegalArgumentException("messageType was null.");
    }
    this.messageType = messageType;
  }

  /** Returns the MessageType object that this POPSubsequentMessage object is based on. */
  public MessageType getMessageType() {
    return this.messageType;
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof POPSubsequentMessage)) {
      return false;
    }

    POPSubsequentMessage other = (POPSubsequentMessage) o;

    // Both fields are enums, so == matches equals.
    return this.messageType == other.messageType && this.keyType == other.keyType;
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    // Both fields are non-null after construction. Enum hash codes are identity-based, so this
    // value can differ between JVM runs and should not be persisted.
    return this.messageType.hashCode() ^ this.keyType.hashCode();
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    StringBuffer result = new StringBuffer();

    result.append("POPSubsequentMessage: [").append(ValueClassSupport.LINE_SEPARATOR);
    result.append("keyType: ").append(this.keyType.toString()).append(ValueClassSupport.LINE_SEPARATOR);
    result.append("messageType: [").append(this.messageType).append(ValueClassSupport.LINE_SEPARATOR);
    result.append("]");
    return result.toString();
  }

  /**
   * The MessageType enumerated class defines the choices for the form of the subsequent communication.
   */
  public enum MessageType {

    /**
     * The MessageType id which indicates subsequent messages of the "encrypted certificate" type.
     */
    ENCRYPTED_CERT,

    /**
     * The MessageType id which indicates subsequent messages of the "challenge response" type.
     */
    CHALLENGE_RESPONSE
  }

}
