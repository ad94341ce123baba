package com.peldevo.shaded.com.rsa.crypto;

/**
 * An interface for Diffie-Hellman parameters.
 *
 */
public interface DHParams extends PQGParams
{

/**
 * Returns the maximum exponent length of the DH private key. 
 */
public int getMaxExponentLen();

/**
 * Returns the j of the DH parameters.
 */
public BigNum getJ();

/**
 * Returns the seed of the DH parameters.
 */
public byte[] getSeed();

/**
 * Returns the counter of the DH parameters.
 */
public int getCounter();

}
