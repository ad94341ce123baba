package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * An interface for asymmetric ciphers.
 *
 */
public interface Cipher extends JCMCloneable, SensitiveData, Serializable
{
/** Constant representing operating in encrypt mode. */
public static final int ENCRYPT_MODE = 1;
/** Constant representing operating in decrypt mode. */
public static final int DECRYPT_MODE = 2;

/**
 * Returns the algorithm associated with this cipher.
 */
public String getAlg();

/**
 * Returns the cryptographic module for this cipher.
 */
public CryptoModule getCryptoModule();

/**
 * Returns the maximum length of an input message.
 */
public int getMaxInputLen();

/**
 * Initializes this cipher.
 * 
 * @param mode
 *            the key operation, either {@link #ENCRYPT_MODE} or
 *            {@link #DECRYPT_MODE} , representing how to use the key.
 *            Specific modes may be supported by specific algorithms.
 * @param key
 *            the key associated with the cipher
 * @param params
 *            the algorithm parameters, or null if not required or expected
 *            as part of the key
 * @param random
 *            a source of randomness if needed
 * @throws InvalidKeyException
 *             if the given key is inappropriate for initializing this
 *             cipher. 
 * @throws InvalidAlgorithmParameterException
 *             if the given algorithm parameters are inappropriate for this
 *             cipher, or invalid in combination with the key.
 */
public void init(int mode, Key key, AlgorithmParams params, SecureRandom random)
         throws InvalidAlgorithmParameterException, InvalidKeyException;

/**
 * Updates the object with input data.
 *  
 * @param inBuf
 *            input buffer
 * @param inOffset
 *            offset in input buffer
 * @param inLen
 *            length of input
 * @param outBuf
 *            output buffer
 * @param outOffset
 *            output offset
 * @return number of bytes of ciphertext or plaintext resulting from the
 *         transformation
 */
public int update(byte[] inBuf, int inOffset, int inLen, byte[] outBuf,
         int outOffset);

/**
 * Updates the Cipher with part of the additional
 * authentication data (AAD).
 * @param	inBuf	the input buffer
 * @param	inOffset	the offset where to start in buffer 
 * @param	inLen	the length to pass over
 */
public void updateAAD(byte[] inBuf, int inOffset, int inLen);


/**
 * Process any remaining input and add any padding that may be required.
 *  
 * @param inBuf
 *            input buffer
 * @param inOffset
 *            offset in input buffer
 * @param inLen
 *            length of input
 * @param outBuf
 *            output buffer
 * @param outOffset
 *            output offset
 * @return number of bytes of ciphertext or plaintext resulting from the
 *         transformation
 * @throws BadPaddingException
 *             if the data in the final block does not have valid padding.
 * @throws IllegalBlockSizeException
 *             if the data in the final block
 *             cannot be successfully handled.
 * @see	#reInit
 */  
public int doFinal(byte[] inBuf, int inOffset, int inLen, byte[] outBuf,
         int outOffset)
         throws BadPaddingException,
                IllegalBlockSizeException;

/**
 * Process any remaining input data and add any padding that may have been
 * required.
 * 
 * @param outBuf
 *            the output buffer for any trailing bytes
 * @param outOffset
 *            offset in output buffer
 * @return number of bytes of trailing data
 * @throws BadPaddingException
 *             if the data in the final block does not have valid padding.
 * @throws IllegalBlockSizeException
 *             if the data in the final block cannot be successfully handled.
 * @see #reInit(AlgorithmParams)
 */
public int doFinal(byte[] outBuf, int outOffset)
         throws BadPaddingException,
                IllegalBlockSizeException;

/**
 * Reinitialize the cipher with new algorithm parameters.
 * @param	algParams	the algorithm parameters to re-initialize the cipher with
 */
public void reInit(AlgorithmParams algParams);
/**
 * Returns the maximum size of an output buffer needed if inLen bytes of
 * input data are passed to {@link #update} or {@link #doFinal} call. The
 * actual size of the result could be smaller.
 * 
 * @param inLen
 *            the length of input data in bytes
 */
public int getOutputSize(int inLen);

/**
 * Get the blocksize of this algorithm
 */
public int getBlockSize();

/**
 * Returns the algorithm parameters.
 */
public AlgorithmParams getAlgorithmParams();

}
