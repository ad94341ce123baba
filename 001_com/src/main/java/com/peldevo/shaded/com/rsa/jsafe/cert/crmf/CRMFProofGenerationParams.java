package com.peldevo.shaded.com.rsa.jsafe.cert.crmf;

import com.peldevo.shaded.com.rsa.cryptoj.core.ObjectCopier;
import com.peldevo.shaded.com.rsa.jsafe.cert.ProofGenerationParameters;

import java.security.PrivateKey;
import java.security.SecureRandom;

/**
 * Certificate Request Message Format (CRMF) proof generation parameters.
 */
public class CRMFProofGenerationParams implements ProofGenerationParameters {
    private static final String nullInputMessage = "Input cannot be null.";

    /**
     * Always non-null after construction. random and sharedSecret stay null unless a constructor
     * that takes them was used.
     */
    private PrivateKey privateKey;
    private SecureRandom random;
    private char[] sharedSecret;

    /**
     * Creates an instance of the <code>CRMFProofGenerationParams</code> object with
     * a private key for signing the data.
     *
     * @param privateKey Private key can be any implementation of {@link PrivateKey}, non-<code>null</code>
     * @throws IllegalArgumentException if <code>privateKey</code> is <code>null</code>
     */
    public CRMFProofGenerationParams(PrivateKey privateKey) {
        if (privateKey == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }
        this.privateKey = privateKey;
    }

    /**
     * Creates an instance of the <code>CRMFProofGenerationParams</code> object with
     * a private key for signing and a shared secret.
     *
     * @param privateKey Private key can be any implementation of {@link PrivateKey}, non-<code>null</code>
     * @param sharedSecret Secret set both-sides of a communication, non-<code>null</code>
     * @throws IllegalArgumentException if either <code>privateKey</code> or
     *                                  <code>sharedSecret</code> is <code>null</code>
     */
    public CRMFProofGenerationParams(PrivateKey privateKey, char[] sharedSecret) {
        if (privateKey == null || sharedSecret == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }
        this.privateKey = privateKey;
        // Keeps a copy, so the caller may clear its own array after construction without affecting
        // the stored secret.
        this.sharedSecret = ObjectCopier.copy(sharedSecret);
    }

    /**
     * Creates an instance of the <code>CRMFProofGenerationParams</code> object with
     * a private key for signing and a source of pseudorandomness.
     *
     * @param privateKey Private key can be any implementation of {@link PrivateKey}, non-<code>null</code>
     * @param random Any implementation of {@link SecureRandom}, non-<code>null</code>
     * @throws IllegalArgumentException if either <code>privateKey</code> or
     *                                  <code>random</code> is <code>null</code>
     */
    public CRMFProofGenerationParams(PrivateKey privateKey, SecureRandom random) {
        if (privateKey == null || random == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }
        this.privateKey = privateKey;
        // Stored by reference, so the caller and this object share one generator.
        this.random = random;
    }

    /**
     * Creates an instance of the <code>CRMFProofGenerationParams</code> object with
     * a private key for signing, a source of pseudorandomness and a shared secret.
     *
     * @param privateKey Private key can be any implementation of {@link PrivateKey}, non-<code>null</code>
     * @param random Any implementation of {@link SecureRandom}, non-<code>null</code>
     * @param sharedSecret Secret set both-sides of a communication, non-<code>null</code>
     * @throws IllegalArgumentException if <code>privateKey</code>, <code>random</code> or
     *                                  <code>sharedSecret</code> is <code>null</code>
     */
    public CRMFProofGenerationParams(PrivateKey privateKey, SecureRandom random, char[] sharedSecret) {
        if (privateKey == null || random == null || sharedSecret == null) {
            throw new IllegalArgumentException(nullInputMessage);
        }
        this.privateKey = privateKey;
        this.random = random;
        this.sharedSecret = ObjectCopier.copy(sharedSecret);
    }

    /**
     * Gets the private key used for signing the data.
     *
     * @return Private Key
     */
    public PrivateKey getPrivateKey() {
        // Returned as stored, not copied.
        return privateKey;
    }

    /**
     * Gets the source of pseudorandomness.
     *
     * @return SecureRandom
     */
    public SecureRandom getRandom() {
        // Null when the instance was built without a random source.
        return random;
    }

    /**
     * Gets the shared secret.
     *
     * @return Shared Secret
     */
    public char[] getSharedSecret() {
        // Returns a fresh copy, so clearing the result leaves the stored secret intact.
        return ObjectCopier.copy(sharedSecret);
    }

}
