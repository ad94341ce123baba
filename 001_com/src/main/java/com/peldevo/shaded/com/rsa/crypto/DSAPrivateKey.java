package com.peldevo.shaded.com.rsa.crypto;

/**
 * An interface for DSA private keys.
 *
 */
public interface DSAPrivateKey extends PrivateKey
{

/**
 * Returns the private value of this DSA key.
 */
public BigNum getX();

/**
 * Returns the public parameters for this DSA key.
 */
public PQGParams getParams();

}
