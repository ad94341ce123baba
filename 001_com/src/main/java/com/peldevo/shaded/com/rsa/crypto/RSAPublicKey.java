package com.peldevo.shaded.com.rsa.crypto;

/**
 * Interface to an RSA public key.
 */
public interface RSAPublicKey extends PublicKey {

    /**
     * Exposes the RSA modulus N and public exponent E as BigNum.
     */
    BigNum getN();

    BigNum getE();
}
