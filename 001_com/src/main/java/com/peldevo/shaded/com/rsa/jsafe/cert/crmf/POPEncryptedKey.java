package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;
import com.peldevo.shaded.com.rsa.jsafe.cert.InvalidEncodingException;

import java.util.Arrays;

/**
 * The POPEncryptedKey class is used when requesting proof-of-possession of a private key by including the private key
 * as encoded EnvelopedData in the certificate request.
 */
public class POPEncryptedKey extends POPPrivateKeySpec {

  /**
   * This is never null after construction, because the constructor stores it only after the
   * encoding check passes.
   */
  private byte[] encodedEnvelopedData;

  /**
   * Creates a POPEncryptedKey object from an encoded EnvelopedData.
   *
   * @param keyType
   *          KeyType enumerated object.
   * @param encodedEnvelopedData
   *          Encoding of the enveloped data.
   * @exception IllegalArgumentException
   *              keyType was null.
   * @exception InvalidEncodingException
   *              the input 'encodedEnvelopedData' was not encoded correctly.
   */
  public POPEncryptedKey(KeyType keyType, byte[] encodedEnvelopedData) {
    // super checks keyType first, so a null keyType throws IllegalArgumentException before the
    // encoding is examined.
    super(keyType);
    try {
      // just decode, no copy
      Asn1Codec.decode("EnvelopedData", encodedEnvelopedData, 0);
    } catch (Asn1DecodeException ex) {
      // InvalidEncodingException is thrown here without a throws clause, so it is unchecked and
      // callers are not forced to catch it.
      throw new InvalidEncodingException("Invalid encoding of EnvelopedData.");
    }
    this.encodedEnvelopedData = DefensiveCopier.copy(encodedEnvelopedData);
  }

  /** Returns a copy of the enveloped data. */
  public byte[] getEncodedEnvelopedKey() {
    return DefensiveCopier.copy(this.encodedEnvelopedData);
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof POPEncryptedKey)) {
      return false;
    }

    POPEncryptedKey other = (POPEncryptedKey) o;

    // keyType is an enum and is compared by identity. The EnvelopedData bytes are compared by
    // content, so two objects built from equal encodings are equal.
    return this.keyType == other.keyType && Arrays.equals(this.encodedEnvelopedData, other.encodedEnvelopedData);
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    return HashCodeSupport.fold(HashCodeSupport.fold(7, this.keyType), this.encodedEnvelopedData);
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("POPEncryptedKey: [").append(ValueClassSupport.LINE_SEPARATOR);
    result.append("keyType: ").append(this.keyType.toString()).append(ValueClassSupport.LINE_SEPARATOR);
    result.append("encodedEnvelopedData: [").append(ValueClassSupport.toHex(this.encodedEnvelopedData)).append(
        ValueClassSupport.LINE_SEPARATOR);
    result.append("]");
    return result.toString();
  }
}
