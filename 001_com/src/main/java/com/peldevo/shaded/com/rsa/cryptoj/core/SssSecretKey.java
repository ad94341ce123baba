/*
 * Wraps an SSSKeySpec of shares as a SecretKey with algorithm "SSS" and no encoding or format;
 * clearing the key clears the wrapped spec.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.jsafe.provider.SSSKeySpec;

import javax.crypto.SecretKey;

/**
 * A Shamir Secret Sharing key made by the SSS key generator: it holds the shares as an
 * SSSKeySpec. There is no single encoding of the shares as one byte array, so getEncoded gives
 * null; the shares are read through the spec (SSSKeySpec.getEncoded).
 */
public final class SssSecretKey implements SecretKey, SensitiveKeyData
{
    private static final long serialVersionUID = 4820961335287203174L;

    private final SSSKeySpec spec;

    public SssSecretKey(SSSKeySpec spec)
    {
        // Kept by reference, so getSpec returns this same object, and clearSensitiveData also
        // wipes the spec for any caller still holding it.
        this.spec = spec;
    }

    /**
     * @return the shares of the key
     */
    public SSSKeySpec getSpec()
    {
        return spec;
    }

    @Override
    public String getAlgorithm()
    {
        return "SSS";
    }

    @Override
    public String getFormat()
    {
        // A null format matches the null encoding below.
        return null;
    }

    @Override
    public byte[] getEncoded()
    {
        return null;
    }

    @Override
    public void clearSensitiveData()
    {
        spec.clearSensitiveData();
    }
}
