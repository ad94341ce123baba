package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * An interface for cryptographic algorithm parameters. 
 *
 */
public interface AlgorithmParams extends Serializable
{

/**
 * Returns the cryptographic module for this object.
 */
public CryptoModule getCryptoModule();

}
