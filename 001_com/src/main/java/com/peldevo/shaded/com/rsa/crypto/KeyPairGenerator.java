package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * An interface used to generate a pair of public and private asymmetric
 * keys.
 *
 */
public interface KeyPairGenerator extends JCMCloneable, SensitiveData, Serializable
{

/**
 * Initializes the key pair generator.
 * 
 * @param params
 *            the algorithm parameters
 * @param random
 *            the source of randomness
 * @throws InvalidAlgorithmParameterException
 *             if the parameter is invalid.
 */
public void initialize( AlgorithmParams params , 
                        SecureRandom random )
                 throws InvalidAlgorithmParameterException;

/**
 * Generates a key pair using the previously provided parameters and random
 * number generator.
 * @return a key pair
 */
public KeyPair generate();

/**
 * Generates a key pair using the previously provided parameters.
 * @return a key pair
 */
public KeyPair generate(boolean ignore);

/** Returns the cryptographic module for this object. @return the cryptographic module */
public CryptoModule getCryptoModule();

}
