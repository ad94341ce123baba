package com.peldevo.shaded.com.rsa.crypto;

/**
 * An interface for DSA public keys.
 *
 */
public interface DSAPublicKey extends PublicKey
{

/**
 * Returns the y value of this DSA key.
 */
public BigNum getY();

/**
 * Returns the public parameters for this DSA key.
 */
public PQGParams getParams();

}
