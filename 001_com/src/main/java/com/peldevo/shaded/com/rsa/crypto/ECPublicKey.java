package com.peldevo.shaded.com.rsa.crypto;

/**
 * An interface for elliptic curve public keys.
 *
 */
public interface ECPublicKey extends PublicKey
{

/** 
 * Returns the public point of the key.
 * 
 */
public ECPoint getPublicPoint();

/** 
 * Returns the public parameters of this key.
 * 
 */
public ECParams getParams();

}
