package com.peldevo.shaded.com.rsa.crypto;

/**
 * An interface for Diffie-Hellman private keys.
 *
 */
public interface DHPrivateKey extends PrivateKey
{

/**
 * Returns the public parameters associated with this private key.
 */
public PQGParams getParams();

/**
 * Returns the private exponent of this private key.
 */
public BigNum getX();

}
