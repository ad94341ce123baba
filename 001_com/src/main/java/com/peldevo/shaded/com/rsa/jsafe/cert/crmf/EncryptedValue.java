package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Codec;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1DecodeException;
import com.peldevo.shaded.com.rsa.cryptoj.core.DefensiveCopier;
import com.peldevo.shaded.com.rsa.cryptoj.core.HashCodeSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.ValueClassSupport;
import com.peldevo.shaded.com.rsa.cryptoj.core.Asn1Class;
import com.peldevo.shaded.com.rsa.jsafe.cert.InvalidEncodingException;
import com.peldevo.shaded.com.rsa.jsafe.cert.ObjectID;

import java.util.Arrays;

/**
 * The EncryptedValue class is an abstraction for the EncryptedValue structure. It holds an encrypted value together
 * with the algorithms and the encrypted symmetric key used for it, plus an optional value hint.
 */
public final class EncryptedValue implements Cloneable {

  private static final String NULL_ALG_ID_MESSAGE = "The algObjID cannot be null.";

  private static final String BAD_ALG_PARAMS_MESSAGE = "Invalid algorithm parameters: bad encoding.";

  /**
   * All nine fields are optional and start null, so two new instances compare equal.
   */
  private byte[] valueHint;

  private byte[] encryptedValue;

  private ObjectID symmAlg;

  private byte[] symmAlgParams;

  private ObjectID keyAlg;

  private byte[] keyAlgParams;

  private ObjectID intendedAlg;

  private byte[] intendedAlgParams;

  private byte[] encSymmKey;

  /**
   * Sets the algorithm indicating what the value represents, with its optional encoded parameters.
   *
   * @exception IllegalArgumentException
   *              if <code>alg</code> is null.
   * @exception InvalidEncodingException
   *              if the parameters are not validly encoded.
   */
  public void setIntendedAlg(ObjectID alg, byte[] params) throws InvalidEncodingException {
    if (alg == null) {
      throw new IllegalArgumentException(NULL_ALG_ID_MESSAGE);
    }

    if (params != null) {
      // validate BEFORE creating copy
      try {
        Asn1Codec.decode(Asn1Class.ANY, params, 0); // just decode, no copy
      } catch (Asn1DecodeException ex) {
        throw new InvalidEncodingException("Invalid algorithm parameters: bad encoding.");
      }

      this.intendedAlgParams = DefensiveCopier.copy(params);
    }

    // alg is assigned last. When the parameters are rejected, neither the algorithm nor its
    // parameters change.
    this.intendedAlg = alg;
  }

  /**
   * Sets the symmetric key encryption algorithm.
   *
   * @exception IllegalArgumentException
   *              if <code>alg</code> is null.
   * @exception InvalidEncodingException
   *              if the parameters are not validly encoded.
   */
  public void setKeyAlg(ObjectID alg, byte[] params) throws InvalidEncodingException {
    if (alg == null) {
      throw new IllegalArgumentException(NULL_ALG_ID_MESSAGE);
    }

    if (params != null) {
      // validate BEFORE creating copy
      try {
        Asn1Codec.decode(Asn1Class.ANY, params, 0); // just decode, no copy
      } catch (Asn1DecodeException ex) {
        throw new InvalidEncodingException("Invalid algorithm parameters: bad encoding.");
      }

      this.keyAlgParams = DefensiveCopier.copy(params);
    }

    // Same ordering as setIntendedAlg: a rejected encoding leaves keyAlg and keyAlgParams as they
    // were.
    this.keyAlg = alg;
  }

  /**
   * Sets the symmetric encryption algorithm.
   *
   * @exception IllegalArgumentException
   *              if <code>alg</code> is null.
   * @exception InvalidEncodingException
   *              if the parameters are not validly encoded.
   */
  public void setSymmetricAlg(ObjectID alg, byte[] params) throws InvalidEncodingException {
    if (alg == null) {
      throw new IllegalArgumentException(NULL_ALG_ID_MESSAGE);
    }

    if (params != null) {
      // validate BEFORE creating copy
      try {
        Asn1Codec.decode(Asn1Class.ANY, params, 0); // just decode, no copy
      } catch (Asn1DecodeException ex) {
        throw new InvalidEncodingException("Invalid algorithm parameters: bad encoding.");
      }
      this.symmAlgParams = DefensiveCopier.copy(params);
    }

    // Same ordering as setIntendedAlg: a rejected encoding leaves symmAlg and symmAlgParams as
    // they were.
    this.symmAlg = alg;
  }

  /**
   * Sets an optional value hint describing the encrypted value.
   *
   * @exception IllegalArgumentException
   *              if the argument value is null.
   */
  public void setValueHint(byte[] valueHint) {
    if (valueHint == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.valueHint = DefensiveCopier.copy(valueHint);
  }

  /**
   * Set the encrypted symmetric key.
   *
   * @exception IllegalArgumentException
   *              if encSymKey is null.
   */
  public void setEncryptedSymmetricKey(byte[] encSymKey) {
    if (encSymKey == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.encSymmKey = DefensiveCopier.copy(encSymKey);
  }

  /**
   * Sets the symmetrically encrypted value.
   *
   * @exception IllegalArgumentException
   *              if the argument value is null.
   */
  public void setEncryptedValue(byte[] encValue) {
    if (encValue == null) {
      throw new IllegalArgumentException("Input cannot be null.");
    }
    this.encryptedValue = DefensiveCopier.copy(encValue);
  }

  // accessors

  /**
   * Returns the algorithm that specifies what the value being encrypted represents.
   */
  public ObjectID getIntendedAlgObjectID() {
    return this.intendedAlg;
  }

  /**
   * Returns the intended algorithm parameters.
   *
   * @return the algorithm parameters
   */
  public byte[] getIntendedAlgParams() {
    // caller shouldn't be able to modify our internal value
    return DefensiveCopier.copy(this.intendedAlgParams);
  }

  /**
   * Returns the symmetric encryption algorithm.
   */
  public ObjectID getSymmetricAlgObjectID() {
    return this.symmAlg;
  }

  /**
   * Returns the symmetric algorithm parameters.
   *
   * @return the algorithm parameters
   */
  public byte[] getSymmetricAlgParams() {
    // caller shouldn't be able to modify our internal value
    return DefensiveCopier.copy(this.symmAlgParams);
  }

  /**
   * Returns the symmetric key algorithm.
   */
  public ObjectID getKeyAlgObjectID() {
    return this.keyAlg;
  }

  /**
   * Returns the key algorithm parameters.
   *
   * @return the algorithm parameters
   */
  public byte[] getKeyAlgParams() {
    // caller shouldn't be able to modify our internal value
    return DefensiveCopier.copy(this.keyAlgParams);
  }

  /**
   * Returns the value hint.
   */
  public byte[] getValueHint() {
    // caller shouldn't be able to modify our internal value
    return DefensiveCopier.copy(this.valueHint);
  }

  /**
   * Returns the encrypted value.
   */
  public byte[] getEncryptedValue() {
    // caller shouldn't be able to modify our internal value
    return DefensiveCopier.copy(this.encryptedValue);
  }

  /**
   * Returns the encrypted symmetric key.
   */
  public byte[] getEncryptedSymmKey() {
    // caller shouldn't be able to modify our internal value
    return DefensiveCopier.copy(this.encSymmKey);
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof EncryptedValue)) {
      return false;
    }

    EncryptedValue ev = (EncryptedValue) o;

    // Byte-array fields are compared by content with Arrays.equals, not by reference. ObjectIDs
    // use their own equals.
    return (this.intendedAlg == null ? ev.intendedAlg == null : this.intendedAlg.equals(ev.intendedAlg))
           && (this.keyAlg == null ? ev.keyAlg == null : this.keyAlg.equals(ev.keyAlg))
           && (this.symmAlg == null ? ev.symmAlg == null : this.symmAlg.equals(ev.symmAlg))

           && (this.intendedAlgParams == null ? ev.intendedAlgParams == null : Arrays.equals(this.intendedAlgParams,
               ev.intendedAlgParams))
           && (this.keyAlgParams == null ? ev.keyAlgParams == null : Arrays.equals(this.keyAlgParams, ev.keyAlgParams))
           && (this.symmAlgParams == null ? ev.symmAlgParams == null : Arrays.equals(this.symmAlgParams,
               ev.symmAlgParams))
           && (this.valueHint == null ? ev.valueHint == null : Arrays.equals(this.valueHint, ev.valueHint))
           && (this.encSymmKey == null ? ev.encSymmKey == null : Arrays.equals(this.encSymmKey, ev.encSymmKey))
           && (this.encryptedValue == null ? ev.encryptedValue == null : Arrays.equals(this.encryptedValue,
               ev.encryptedValue));
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode() {
    // The same nine fields that equals compares, in the same order, seeded with 7. Keep the two
    // methods in step.
    return HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport
        .fold(HashCodeSupport.fold(HashCodeSupport.fold(HashCodeSupport
            .fold(HashCodeSupport.fold(7, this.intendedAlg), this.keyAlg), this.symmAlg), this.intendedAlgParams),
            this.keyAlgParams), this.symmAlgParams), this.valueHint), this.encSymmKey), this.encryptedValue);
  }

  /** {@inheritDoc} */
  @Override
  public Object clone() {
    EncryptedValue other = null;

    // super.clone leaves every array field referring to the original's arrays. Each one is
    // reassigned below, while the three ObjectID fields stay shared.
    try {
      other = (EncryptedValue) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new Error("Could not clone object.");
    }

    // clone all the mutables
    other.symmAlgParams = DefensiveCopier.copy(this.symmAlgParams);
    other.intendedAlgParams = DefensiveCopier.copy(this.intendedAlgParams);
    other.keyAlgParams = DefensiveCopier.copy(this.keyAlgParams);

    other.valueHint = DefensiveCopier.copy(this.valueHint);
    other.encSymmKey = DefensiveCopier.copy(this.encSymmKey);
    other.encryptedValue = DefensiveCopier.copy(this.encryptedValue);

    return other;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    StringBuffer result = new StringBuffer();

    result.append("EncryptedValue [").append(ValueClassSupport.LINE_SEPARATOR);
    if (this.intendedAlg != null) {
      result.append("intendedAlg: ").append(this.intendedAlg).append(ValueClassSupport.LINE_SEPARATOR);
      // Parameters are printed only under their algorithm. Every setter that stores parameters
      // also sets the algorithm, so parameters never appear alone.
      if (this.intendedAlgParams != null) {
        result.append("   ").append("params = ").append(ValueClassSupport.toHex(this.intendedAlgParams)).append(
            ValueClassSupport.LINE_SEPARATOR);
      }
    }

    if (this.symmAlg != null) {
      result.append("symmAlg: ").append(this.symmAlg).append(ValueClassSupport.LINE_SEPARATOR);
      if (this.symmAlgParams != null) {
        result.append("   ").append("params = ").append(ValueClassSupport.toHex(this.symmAlgParams)).append(ValueClassSupport.LINE_SEPARATOR);
      }
    }
    if (this.encSymmKey != null) {
      result.append("encSymmKey: ").append(ValueClassSupport.toHex(this.encSymmKey)).append(ValueClassSupport.LINE_SEPARATOR);
    }

    if (this.keyAlg != null) {
      result.append("keyAlg: ").append(this.keyAlg).append(ValueClassSupport.LINE_SEPARATOR);
      if (this.keyAlgParams != null) {
        result.append("   ").append("params = ").append(ValueClassSupport.toHex(this.keyAlgParams)).append(ValueClassSupport.LINE_SEPARATOR);
      }
    }
    if (this.valueHint != null) {
      result.append("valueHint: ").append(ValueClassSupport.toHex(this.valueHint)).append(ValueClassSupport.LINE_SEPARATOR);
    }
    if (this.encryptedValue != null) {
      result.append("encValue: ").append(ValueClassSupport.toHex(this.encryptedValue)).append(ValueClassSupport.LINE_SEPARATOR);
    }
    result.append("]");
    return result.toString();
  }
}
