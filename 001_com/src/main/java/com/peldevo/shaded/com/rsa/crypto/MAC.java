package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * A message authentication interface.
 *
 */
public interface MAC extends JCMCloneable, SensitiveData, Serializable
{

/**
 * Reinitialize the MAC algorithm without re-keying, using the given
 * algorithm parameters.
 * @param	algParams	the algorithm parameters to re-initialize
 */
public void reset(AlgorithmParams algParams);   
/**
 * Initialize this MAC.
 * @param	sKey	the secret key
 * @throws InvalidKeyException - if the key is inappropriate.
 */
public void init(SecretKey sKey)
                throws InvalidKeyException;

/**
 * Initialize this MAC.
 * @param	sKey	the secret key
 * @param	algParams	the algorithm specific parameters
 * @throws InvalidKeyException - if the key is inappropriate.
 * @throws InvalidAlgorithmParameterException - if the algorithm parameters are inappropriate
 */
public void init(SecretKey sKey, AlgorithmParams algParams)
                throws InvalidKeyException,
                       InvalidAlgorithmParameterException;

/**
 * Update the MAC with more data.
 */
public void update(byte[] inBuf, int inOff, int inLen);

/**
 * Finishes the MAC and returns the result in the output buffer.
 * 
 * @param outBuf - the output buffer
 * @param outOff - the offset
 * @return the length of the result
 */
public int mac(byte[] outBuf, int outOff);

/**
 * Finishes the algorithm and verifies the data.
 * 
 * @param inBuf
 *            input buffer with the remaining data
 * @param inOffset
 *            offset in the input buffer
 * @param inLen
 *            length of remaining data
 */
public boolean verify(byte[] inBuf, int inOffset, int inLen);

/**
 * Returns the length of the output.
 */
public int getMacLength();

/**
 * Returns the algorithm associated with this MAC.
 */
public String getAlg();

/**
 * Returns the cryptographic module for this MAC.
 */
public CryptoModule getCryptoModule();

}
