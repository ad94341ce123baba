package com.peldevo.shaded.com.rsa.crypto;

/**
 * Root of public key types; validation takes a random generator supplied by the caller.
 */
public interface PublicKey extends Key {
    /**
     * Determines if a public key is valid.
     *
     * @param rng
     *            a SecureRandom generator
     * @return true if the key is valid
     */
    boolean isValid(SecureRandom rng);
}
