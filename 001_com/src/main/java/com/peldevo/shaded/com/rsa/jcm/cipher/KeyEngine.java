package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.io.Serializable;

/**
 * A service capable of being initialized with key material.
 */
public interface KeyEngine extends JCMCloneable, SensitiveData, Serializable {

  /**
   * Set private key material.
   *
   * @param privateKey
   *          the private key.
   * @throws InvalidKeyException
   *           if the private key cannot be set.
   */
  void setPrivateKey(PrivateKey privateKey)
      throws InvalidKeyException;

  /**
   * Set public key material.
   *
   * @param publicKey
   *          the public key.
   * @throws InvalidKeyException
   *           if the public key cannot be set.
   */
  void setPublicKey(PublicKey publicKey)
      throws InvalidKeyException;

  /**
   * Set additional algorithm parameters.
   *
   * @param params
   *          AlgorithmParams
   * @throws InvalidAlgorithmParameterException
   *           if <u>params</u> are invalid.
   */
  void setAlgorithmParams(AlgorithmParams params)
      throws InvalidAlgorithmParameterException;

  /**
   * Set a new source of randomness.
   *
   * @param srand
   *          the source of randomness.
   */
  void setRandom(SecureRandom srand);

  /**
   * Returns whether this instance has been initialized.
   *
   * @return true if initialized.
   */
  boolean initialized();

  /**
   * Is the current state of the engine ready for crypto operations?
   * @return - true if ready.
   */
  boolean isReady();
  
  /**
   * Is the given implementation of a KeyEngine available.
   * @return true if available
   */
  boolean isAvailable();
}
