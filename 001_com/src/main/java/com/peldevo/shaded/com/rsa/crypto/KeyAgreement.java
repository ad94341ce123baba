package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/** 
 * An interface for key agreement algorithms such as Diffie-Hellman (DH),
 * Elliptic Curve Diffie-Hellman (ECDH), or Elliptic Curve Diffie-Hellman
 * Cofactor (ECDHC). 
 *
 */
public interface KeyAgreement extends JCMCloneable, SensitiveData, Serializable
{

/**
 * Initializes this key agreement object.
 * 
 * @param key
 *            the key to be used
 * @throws InvalidKeyException
 *             if the given key is inappropriate for initializing this 
 *             key agreement object.
 */
public void init( Key key )
         throws InvalidKeyException;

/**
 * Executes the next phase of the key agreement with the given key.
 * 
 * @param key
 *            the key to be processed in this phase.
 * @param lastPhase
 *            <code>true</code> if this is the last phase; <code>false</code>
 *            otherwise.
 * @return the intermediate value generated.
 * @throws InvalidKeyException
 *             if the given key is inappropriate for this phase.
 */
public Key doPhase( Key key, boolean lastPhase )
 throws InvalidKeyException;

/**
 * Places the shared secret in the provided buffer and returns the
 * length of the shared secret. 
 * 
 * @param buf
 *            the buffer for the shared secret
 * @param offset
 *            the offset in the buffer
 */
public int getSecret( byte[] buf, int offset );

/**
 * Returns the shared secret.
 */
public byte[] getSecret();

/**
 * Returns the algorithm associated with this key agreement.
 */
public String getAlg();

/**
 * Returns the cryptographic module for this key agreement.
 */
public CryptoModule getCryptoModule();

}
