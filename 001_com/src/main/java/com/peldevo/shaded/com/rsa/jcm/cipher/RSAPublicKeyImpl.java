package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Implementation for the RSAPublicKey.
 */
public class RSAPublicKeyImpl extends AbstractCryptoService implements RSAPublicKey {

  private BigNum modulus; // "modulus" from PKCS#1
  private BigNum publicExponent; // "public exponent" from PKCS#1


  /**
   * Creates a new RSAPublicKey.
   *
   * @param ctx
   *          - The context of the current running environment.
   * @param modulus
   *          - the modulus.
   * @param exponent
   *          - the public exponent.
   */
  public RSAPublicKeyImpl(CryptoContext ctx, BigNum modulus, BigNum exponent) {
    super(ctx);
    // Both values are stored by reference, so later changes to the caller's BigNum objects show
    // through this key.
    this.modulus = modulus;
    this.publicExponent = exponent;
  }

  /**
   * Creates a new RSAPublicKey.
   *
   * @param ctx
   *          - The context of the current running environment.
   * @param modulus
   *          - the modulus.
   * @param exponent
   *          - the public exponent.
   */
  public RSAPublicKeyImpl(CryptoContext ctx, byte[] modulus, byte[] exponent) {
    this(ctx, new BigNum2(modulus), new BigNum2(exponent));
  }

  /**
   * Returns the modulus of this RSA public key.
   *
   * @return the modulus.
   */
  @Override
  public BigNum getN() {
    return modulus;
  }

  /**
   * Returns the public exponent of this RSA public key.
   *
   * @return the public exponent.
   */
  @Override
  public BigNum getE() {
    return publicExponent;
  }


  /**
   * Zeros out the modulus and public exponent.
   */
  @Override
  public void clearSensitiveData() {
    // Both casts assume BigNum2 values; a key built from another BigNum implementation throws
    // ClassCastException here.
    SensitiveDataClearer.clear((BigNum2) modulus);
    SensitiveDataClearer.clear((BigNum2) publicExponent);
  }

  /**
   * @return the algorithm String.
   */
  @Override
  public String getAlg() {
    return "RSA";
  }

  /**
   * Validates this public key.
   *
   * @param random
   *          the source of randomness used by the validation.
   * @return true if the key is valid
   */
  @Override
  public boolean isValid(SecureRandom random) {
    return KeyValidator.isValidKey(this, random);
  }

  /**
   * Make a deep copy of RSAPublicKeyImpl.
   *
   * @return a deep copy of RSAPublicKeyImpl
   */
  @Override
  public Object clone() {
    RSAPublicKeyImpl that = (RSAPublicKeyImpl) super.clone();

    // The copy gets its own modulus and exponent, so clearing one key leaves the other's values
    // intact.
    that.modulus = (BigNum2) ArrayCopier.copy((BigNum2) this.modulus);
    that.publicExponent = (BigNum2) ArrayCopier.copy((BigNum2) this.publicExponent);

    return that;
  }
}
