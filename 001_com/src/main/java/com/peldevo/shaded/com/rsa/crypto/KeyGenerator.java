package com.peldevo.shaded.com.rsa.crypto;

/**
 * For generating symmetric keys.
 *
 */
public interface KeyGenerator extends SensitiveData
{

/**
 * Initializes this key generator.
 * 
 * @param params
 *            parameters needed to generate the key
 * @throws InvalidAlgorithmParameterException
 *             if any algorithm parameters are inappropriate
 */
public void initialize(AlgorithmParams params)
                throws InvalidAlgorithmParameterException;

/**
 * Generates a secret key using the provided random number generator.
 * 
 * @param size
 *            the requested size of the key to be generated
 * @param random
 *            the source of randomness to create the new key
 */
public SecretKey generate(int size, SecureRandom random);

/**
 * Returns the cryptographic module for this key generator.
 */
public CryptoModule getCryptoModule();

}
