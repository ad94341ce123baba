package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

/**
 * The POPPrivateKeySpec abstract class represents a means to do "proof of possession" of a private key. Its subclasses
 * are POPEncryptedKey, POPEncryptedKeyLegacy and POPSubsequentMessage.
 */
public abstract class POPPrivateKeySpec implements ProofOfPossessionSpec {

  /**
   * This field is package-private so subclasses can read it directly in equals, hashCode and
   * toString. The constructor guarantees it is never null, and those methods use it without null
   * checks.
   */
  KeyType keyType;

  /**
   * Creates a POPPrivateKeySpec object. The 'keyType' input defines whether the private key to be proved possession of
   * is used for encrypting (KeyType.ENCIPHERMENT) or key agreement (KeyType.KEY_AGREEMENT).
   *
   * @param keyType
   *          KeyType enumerated object that declares what the key type is used for.
   * @exception IllegalArgumentException
   *              if the input was null.
   */
  protected POPPrivateKeySpec(KeyType keyType) {
    if (keyType == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.keyType = keyType;
  }

  /** Returns the KeyType object that describes the use of the associated keys. */
  public KeyType getKeyType() {
    return this.keyType;
  }

  /**
   * The KeyType enumerated class defines the choices for the key types for which the private key is intended.
   */
  public enum KeyType {

    /**
     * The key type which indicates that the private key to be proved possession of is used for encipherment.
     */
    ENCIPHERMENT,

    /**
     * The key type which indicates that the private key to be proved possession of is suitable for key agreement.
     */
    KEY_AGREEMENT
  }
}
