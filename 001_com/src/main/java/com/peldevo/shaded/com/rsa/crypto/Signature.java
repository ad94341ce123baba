package com.peldevo.shaded.com.rsa.crypto;

import java.io.Serializable;

/**
 * Creates and verifies digital signatures. Initialize with a private key for
 * signing or a public key for verification, pass the data to the update
 * methods, then call sign or verify.
 */
public interface Signature extends JCMCloneable, SensitiveData, Serializable {

    void initVerify(PublicKey key) throws InvalidKeyException;

    void initVerify(PublicKey key, AlgorithmParams params) throws InvalidKeyException,
            InvalidAlgorithmParameterException;

    void initSign(PrivateKey key) throws InvalidKeyException;

    void initSign(PrivateKey key, AlgorithmParams params) throws InvalidKeyException,
            InvalidAlgorithmParameterException;

    /**
     * These overloads let the caller supply the SecureRandom used while signing.
     */
    void initSign(PrivateKey key, SecureRandom rand) throws InvalidKeyException;

    void initSign(PrivateKey key, AlgorithmParams params, SecureRandom rand) throws InvalidKeyException,
            InvalidAlgorithmParameterException;

    /**
     * Changes parameters without a new key and declares no checked exceptions.
     */
    void reInit(AlgorithmParams newParams);

    void update(byte[] data) throws SignatureException;

    void update(byte[] data, int offset, int dataSize) throws SignatureException;

    byte[] sign() throws SignatureException;

    /**
     * Places the signature in signatureBuffer from offset onward instead of allocating a new
     * array.
     */
    int sign(byte[] signatureBuffer, int offset) throws SignatureException;

    boolean verify(byte[] signArray) throws SignatureException;

    /**
     * Checks only length bytes of signArray, starting at offset.
     */
    boolean verify(byte[] signArray, int offset, int length) throws SignatureException;

    String getAlg();

    CryptoModule getCryptoModule();

    int getSignatureSize();

}
