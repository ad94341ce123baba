package com.peldevo.shaded.com.rsa.crypto;

/**
 * An interface for DSA parameters.
 *
 */

public interface DSAParams extends PQGParams
{

/** 
 * Returns the DSA parameter seed.
 */
public byte[] getSeed();

/** 
 * Returns the DSA parameter counter.
 */
public int getCounter();

/** 
 * Returns the digest algorithm associated with the parameters.
 */
public String getDigestAlg();

}
