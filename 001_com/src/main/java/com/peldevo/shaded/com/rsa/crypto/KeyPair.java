package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * An interface for asymmetric key pairs. 
 *
 */
public interface KeyPair extends JCMCloneable, SensitiveData, Serializable
{

/**
 * Returns the name of the algorithm for this key pair.
 */
public String getAlgorithm();

/**
 * Returns the private part of the key pair.
 */
public PrivateKey getPrivate();

/**
 * Returns the public part of the key pair.
 */
public PublicKey getPublic();

}
