package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * A message digest interface.
 *
 */
public interface MessageDigest extends JCMCloneable, SensitiveData, Serializable
{

/**
 * Update the digest with more data.
 */
public void update(byte[] inBuf, int inOff, int inLen);

/**
 * Finishes the digest and puts the result in the output buffer.
 * 
 * @param outBuf
 *            output buffer
 * @param outOff
 *            the offset
 * @return the length of the result
 */
public int digest(byte[] outBuf, int outOff);

/**
 * Returns the length of the digest output. 
 */
public int getDigestSize();

/**
 * Reinitialize the digest algorithm.
 */
public void reset();

/**
 * Returns the algorithm associated with this digest.
 */
public String getAlg();

/**
 * Returns the cryptographic module for this digest.
 */
public CryptoModule getCryptoModule();

}
