package com.peldevo.shaded.com.rsa.crypto;

/**
 * An interface for elliptic curve private keys.
 *
 */
public interface ECPrivateKey extends PrivateKey
{

/**
 * Returns the private value of this key.
 */
public BigNum getD();

/**
 * Returns the EC parameters.
 */
public ECParams getParams();

}
