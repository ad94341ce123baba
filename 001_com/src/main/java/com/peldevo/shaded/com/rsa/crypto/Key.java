package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * The superinterface for all key objects.
 *
 */
public interface Key extends JCMCloneable, SensitiveData, Serializable
{

/**
 * Returns the algorithm associated with this key.
 */
public String getAlg();

/**
 * Returns the cryptographic module for this key.
 */
public CryptoModule getCryptoModule();

}
