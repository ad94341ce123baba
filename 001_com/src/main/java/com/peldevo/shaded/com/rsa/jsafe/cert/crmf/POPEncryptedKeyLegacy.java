package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;

import java.security.InvalidParameterException;

/**
 * The POPEncryptedKeyLegacy class represents the encrKey field of POPOPrivKey. It is used when requesting a
 * proof-of-possession of the private key.
 *
 */
public class POPEncryptedKeyLegacy extends POPPrivateKeySpec {

  private EncryptedValue encryptedKey;

  /**
   * Creates a POPEncryptedKeyLegacy object holding a copy of the given encrypted key.
   *
   * @param keyType
   *          KeyType enumerated object.
   * @param encryptedKey
   *          The private key encrypted for including in the certificate request.
   * @exception IllegalArgumentException
   *              one of the inputs was null.
   * @exception InvalidParameterException
   *              if the encryptedValue field of the input was not set.
   */
  public POPEncryptedKeyLegacy(KeyType keyType, EncryptedValue encryptedKey) {
    // super rejects a null keyType before encryptedKey is checked.
    super(keyType);
    if (encryptedKey == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }

    // An EncryptedValue with no encrypted value set is rejected with InvalidParameterException,
    // not IllegalArgumentException.
    if (encryptedKey.getEncryptedValue() == null) {
      throw new InvalidParameterException("encryptedKey value must have encryptedValue set.");
    }

    // This object keeps its own clone, so later setter calls on the caller's EncryptedValue do not
    // change it.
    this.encryptedKey = (EncryptedValue) encryptedKey.clone();
  }

  /** Returns a copy of the encrypted value object encapsulating the proposed private key. */
  public EncryptedValue getEncryptedKey() {
    // Each call returns a fresh clone, so setters called on the result leave the stored key
    // unchanged.
    return (EncryptedValue) this.encryptedKey.clone();
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof POPEncryptedKeyLegacy)) {
      return false;
    }
    POPEncryptedKeyLegacy other = (POPEncryptedKeyLegacy) o;

    return this.keyType == other.keyType && this.encryptedKey.equals(other.encryptedKey);
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    return HashCodeSupport.fold(HashCodeSupport.fold(7, this.keyType), this.encryptedKey);
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("POPEncryptedKeyLegacy: [").append(ValueClassSupport.LINE_SEPARATOR);
    result.append("keyType: ").append(this.keyType.toString()).append(ValueClassSupport.LINE_SEPARATOR);
    result.append("encryptedKey: [").append(this.encryptedKey).append(ValueClassSupport.LINE_SEPARATOR);
    result.append("]");
    return result.toString();
  }
}
