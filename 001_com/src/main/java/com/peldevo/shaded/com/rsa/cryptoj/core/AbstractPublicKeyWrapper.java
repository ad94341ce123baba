package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;

import java.security.PublicKey;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * An abstract class that wraps various kinds of public key implementations.
 *
 */
public abstract class AbstractPublicKeyWrapper implements SensitiveKeyData, Cloneable, PublicKey
{
    /** A public key. */
    protected com.peldevo.shaded.com.rsa.crypto.PublicKey key;

    /** A reference to the module that owns the public key. */
    private CryptoModule module;

    /**
     * Constructor.
     *
     * @param key    The key that is being wrapped.
     * @param module The crypto module associated with the key.
     */
    public AbstractPublicKeyWrapper(com.peldevo.shaded.com.rsa.crypto.PublicKey key, CryptoModule module)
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
        return "X.509";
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
        // which keeps hashCode consistent with equals. The encoding must not be null, because
        // CRC32.update rejects a null array.
        CRC32 sum = new CRC32();
        sum.update(this.getEncoded());

        // The cast keeps the low 32 bits of the unsigned CRC value. For example, 0xFFFFFFFF
        // becomes -1.
        return (int) sum.getValue();
    }

    /*
     * @see java.lang.Object#equals(Object)
     */
    public final boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof PublicKey))
        {
            return false;
        }

        if (this == obj)
        {
            return true;
        }

        PublicKey other = (PublicKey)obj;
        // Equality depends only on the encodings, so keys from different modules, or other
        // PublicKey implementations with the same bytes, compare equal.
        return Arrays.equals(this.getEncoded(), other.getEncoded());
    }

    /*
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        AbstractPublicKeyWrapper copy = (AbstractPublicKeyWrapper) super.clone();
        // The copy gets its own cloned key object, while the module on the next line is shared by
        // reference.
        copy.key = (com.peldevo.shaded.com.rsa.crypto.PublicKey)key.clone();
        copy.module = module;

        return copy;
    }

    /**
     * @see com.peldevo.shaded.com.rsa.cryptoj.core.SensitiveKeyData#clearSensitiveData()
     */
    @Override
    public void clearSensitiveData()
    {
        // The wrapper holds no key material of its own, so clearing is delegated to the wrapped
        // key.
        key.clearSensitiveData();
    }

    /**
     * Gets the internal public key.
     *
     * @return The public key that the instance wraps.
     * 
     * @see com.peldevo.shaded.com.rsa.crypto.PublicKey
     */
    public com.peldevo.shaded.com.rsa.crypto.PublicKey getPublicKey()
    {
        // This returns the live internal key rather than a copy, so clearing or changing it
        // affects this wrapper.
        return this.key;
    }

    /**
     * Gets the crypto module that owns the public key.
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
