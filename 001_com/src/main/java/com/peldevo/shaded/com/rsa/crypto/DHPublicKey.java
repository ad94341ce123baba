package com.peldevo.shaded.com.rsa.crypto;

/**
 * An interface for Diffie-Hellman public keys.
 *
 */
public interface DHPublicKey extends PublicKey
{

/**
 * Returns the public value of this public key.
 */
public BigNum getY();

/**
 * Returns the public parameters associated with this public key.
 */
public PQGParams getParams();

}
