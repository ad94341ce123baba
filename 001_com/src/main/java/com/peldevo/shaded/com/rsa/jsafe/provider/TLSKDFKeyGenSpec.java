/*
 * Immutable carrier of the TLS key-derivation inputs: the constructor clones the secret, label and
 * seed, and each getter returns a fresh clone, so neither the caller's arrays nor the returned
 * ones share storage with the spec.
 */
package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.security.spec.KeySpec;

/**
 * The input of a TLS key derivation (the "KDFTLS10" and "KDFTLS12/digest" secret key
 * factories): the secret, the label, the seed and the length in bits of the derived key.
 */
public class TLSKDFKeyGenSpec implements KeySpec
{
    private final int keyLength;
    private final byte[] secret;
    private final byte[] label;
    private final byte[] seed;

    /**
     * @param keyLength the length of the derived key in bits
     * @param secret the secret
     * @param label the label
     * @param seed the seed
     */
    public TLSKDFKeyGenSpec(int keyLength, byte[] secret, byte[] label, byte[] seed)
    {
        this.keyLength = keyLength;
        // Cloning throws NullPointerException for a null secret, label or seed, so none of them
        // may be null.
        this.secret = secret.clone();
        this.label = label.clone();
        this.seed = seed.clone();
    }

    public int getKeyLength()
    {
        return keyLength;
    }

    public byte[] getSecret()
    {
        return secret.clone();
    }

    public byte[] getLabel()
    {
        return label.clone();
    }

    public byte[] getSeed()
    {
        return seed.clone();
    }
}
