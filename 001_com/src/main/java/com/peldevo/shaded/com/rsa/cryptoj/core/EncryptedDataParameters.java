/*
 * Carries the secret key and the transformation name for EncryptedDataEncoder; nothing is checked
 * here, and the encoder constructor rejects a null in either with a CMSException.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.cms.CMSParameters;

import javax.crypto.SecretKey;

/**
 * Parameters of an EncryptedData encoder: the content-encryption key and algorithm.
 */
public final class EncryptedDataParameters implements CMSParameters
{
    private final SecretKey secretKey;

    private final String encryptionAlgorithm;

    /**
     * @param secretKey the content-encryption key; for AES its length selects AES-128, -192 or
     *        -256
     * @param encryptionAlgorithm the transformation, {@code "AES/CBC/PKCS5Padding"} or
     *        {@code "DESede/CBC/PKCS5Padding"}
     */
    public EncryptedDataParameters(SecretKey secretKey, String encryptionAlgorithm)
    {
        this.secretKey = secretKey;
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    /**
     * @return the content-encryption key
     */
    public SecretKey getSecretKey()
    {
        // The encoder calls getEncoded on this key to get its size in bits, which selects the
        // algorithm OID.
        return secretKey;
    }

    /**
     * @return the transformation
     */
    public String getEncryptionAlgorithm()
    {
        return encryptionAlgorithm;
    }
}
