package com.peldevo.shaded.com.rsa.crypto;

/**
 * An interface for generating and verifying cryptographic algorithm
 * parameters.
 *
 */
public interface AlgParamGenerator
{

/** 
 * Initializes the object to generate parameters.
 * 
 * @param paramSpec
 *            the parameter template for the parameter generation
 * @param random
 *            the source of randomness for parameter generation
 */
public void initGen( AlgorithmParams paramSpec ,
                     SecureRandom random );

/**
 * Generates algorithm parameters.
 * 
 * @return an object providing a description of the generated parameters
 * @see #initGen(AlgorithmParams, SecureRandom)
 */
public AlgorithmParams generate();

/**
 * Initializes the generator for parameter verification. If required, the
 * method may be invoked before the {@link #verify} method is called.
 * 
 * @param params
 *            parameters to be verified
 * @param random if needed a random number generator
 *            
 */
public void initVerify( AlgorithmParams params , 
                        SecureRandom random  );

/**
 * Verifies parameters previously supplied to the object. If parameters
 * were not previously supplied {@link #initVerify} must be called prior to
 * calling this method.
 *
 */
public boolean verify();

/**
 * Returns the cryptographic module for this object.
 */
public CryptoModule getCryptoModule();

}
