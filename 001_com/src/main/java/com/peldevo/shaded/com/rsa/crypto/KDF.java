package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * Key derivation function (KDF).
 *
 */
public interface KDF extends JCMCloneable, SensitiveData, Serializable
{

/** 
 * Generates a key.
 * 
 * @param key
 *            the key to derive the new key from. For example, this
 *            Key can be a PasswordKey object.
 * @param params
 *            algorithm parameters
 * @throws InvalidKeyException
 *             if the key is inappropriate
 * @throws InvalidAlgorithmParameterException
 *             if any of the KDF parameters are inappropriate 
 */
public SecretKey generate( Key key, AlgorithmParams params )
                  throws InvalidAlgorithmParameterException,
                         InvalidKeyException;

/**
 * Returns the cryptographic module for this KDF.
 */
public CryptoModule getCryptoModule();

}
