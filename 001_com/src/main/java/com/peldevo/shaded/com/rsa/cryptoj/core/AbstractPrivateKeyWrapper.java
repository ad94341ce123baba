package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.security.PrivateKey;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * An abstract class that wraps various kinds of private key implementations.
 *
 */
public abstract class AbstractPrivateKeyWrapper implements SensitiveKeyData, Cloneable, PrivateKey
{
    /** A private key. */
    protected com.peldevo.shaded.com.rsa.crypto.PrivateKey key;

    /** A reference to the module that owns the private key. */
    private CryptoModule module;

    /**
     * Constructor.
     *
     * @param key    The key that is being wrapped.
     * @param module The crypto module associated with the key.
     */
    AbstractPrivateKeyWrapper(com.peldevo.shaded.com.rsa.crypto.PrivateKey key, CryptoModule module)
    {
        this.key = key;
        this.module = module;
    }

    /*
     * @see java.security.Key#getAlgorithm()
     */
    public String getAlgorithm()
    {
        return key.getAlg();
    }

    /*
     * @see java.security.Key#getFormat()
     */
    public String getFormat()
    {
        return "PKCS#8";
    }

    /*
     * @see java.security.Key#getEncoded()
     */
    public abstract byte[] getEncoded();

    /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // The hash is the CRC-32 of the encoding, so wrappers with equal encodings hash alike,
        // which keeps hashCode consistent with equals. The encoding must not be null here, because
        // CRC32.update rejects a null array.
        CRC32 sum = new CRC32();
        sum.update(this.getEncoded());
        // getValue holds an unsigned 32-bit value in a long, and the cast keeps the low 32 bits.
        // For example, 0xFFFFFFFF becomes -1.
        return (int) sum.getValue();
    }

    /*
     * @see java.lang.Object#equals(Object)
     */
    public final boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof PrivateKey))
        {
            return false;
        }

        if (this == obj)
        {
            return true;
        }

        PrivateKey other = (PrivateKey)obj;
        // Equality depends only on the encodings, so keys from different modules, or other
        // PrivateKey implementations with the same bytes, compare equal.
        return Arrays.equals(this.getEncoded(), other.getEncoded());
    }

    /*
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        AbstractPrivateKeyWrapper copy = (AbstractPrivateKeyWrapper) super.clone();
        // The copy gets its own cloned key object, while the module on the next line is shared by
        // reference.
        copy.key = (com.peldevo.shaded.com.rsa.crypto.PrivateKey)key.clone();
        copy.module = module;

        return copy;
    }

    /**
     * @see com.peldevo.shaded.com.rsa.cryptoj.core.SensitiveKeyData#clearSensitiveData()
     */
    @Override
    public void clearSensitiveData()
    {
        // All key material is held by the wrapped key, so clearing is delegated to it.
        key.clearSensitiveData();

    }

    /**
     * Gets the internal private key.
     *
     * @return private key.
     *
     * @see com.peldevo.shaded.com.rsa.crypto.PrivateKey
     */
    public com.peldevo.shaded.com.rsa.crypto.PrivateKey getPrivateKey()
    {
        // This returns the live internal key rather than a copy, so clearing or changing it
        // affects this wrapper.
        return this.key;
    }

    /**
     * Gets the crypto module that owns the private key.
     *
     * @return The crypto module instance that owns the wrapped key
     * 
     * @see com.peldevo.shaded.com.rsa.crypto.CryptoModule
     */
    public CryptoModule getModule()
    {
        return this.module;
    }
}
