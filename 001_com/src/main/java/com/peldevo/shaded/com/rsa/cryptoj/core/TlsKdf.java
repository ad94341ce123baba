package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidUseException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecretKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

/**
 * A secret key object whose key is derived with a TLS key derivation function.
 */
final class TlsKdf extends JSAFE_SecretKey
{

    private static final String NOT_INITIALIZED_MESSAGE = "Cannot generate, object not initialized.  ";
    private static final String UNSUPPORTED_ALGORITHM_MESSAGE = "Algorithm not supported: ";

    private KDF kdf;
    private SecretKey secret;
    private int paramCount;
    private byte[] label;
    private byte[] seed;

    /**
     * Makes a TLS kdf for the named algorithm.
     *
     * @param algorithms
     *            the parts of the algorithm name.
     * @param c
     *            the crypto module that creates the KDF.
     */
    TlsKdf(String[] algorithms,
          CryptoModule c)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        // Only the first part is canonicalized. A second part is mapped as a mode name and joined
        // with '/', and later parts take no part in the name.
        String algorithm = AlgorithmNames.canonicalName(algorithms[0]);

        this.k = algorithm;
        this.c = c;

        // This counts every name part, including any that were left out of the KDF name.
        this.paramCount = algorithms.length;
        StringBuilder name = new StringBuilder(algorithm);
        if (algorithms.length > 1)
        {
            name.append('/');
            name.append(AlgorithmNames.modeName(algorithms[1]));
        }

        this.kdf = c.newKDF(name.toString());
    }

    @Override
    protected void c()
        throws JSAFE_InvalidUseException
    {
    }

    /**
     * Sets the secret, label and seed used in deriving keys.
     *
     * @param in
     *            an array containing the secret, label, and seed bytes to use in deriving keys.
     * @throws JSAFE_InvalidParameterException
     *             if in is null or an incorrect length.
     */
    @Override
    protected void a(byte[]... in)
        throws JSAFE_InvalidParameterException
    {
        // Exactly three arrays are required, in the order secret, label, seed.
        if (in == null || in.length != 3)
        {
            throw new JSAFE_InvalidParameterException(
                "Secret, label and seed value needed for TLS KDF.");
        }
        secret = c.getKeyBuilder().newSecretKey(in[0], 0, in[0].length);
        // Label and seed are cloned, so changes the caller makes afterwards do not affect
        // derivation.
        label = in[1].clone();
        seed = in[2].clone();
    }

    @Override
    public boolean checkKeyLength(int length)
    {
        // Both bounds are inclusive.
        return length <= getMaximumKeyLength() && length >= getMinimumKeyLength();
    }

    @Override
    public void generate()
        throws JSAFE_InvalidParameterException
    {
        // Zero or a negative i is rejected before any derivation. Otherwise i is passed to the KDF
        // as keyBits.
        if (i <= 0)
        {
            throw new JSAFE_InvalidParameterException(NOT_INITIALIZED_MESSAGE + "Key Length not set.");
        }
        else
        {
            AlgInputParams params = c.newAlgInputParams();
            params.set("label", label);
            params.set("seed", seed);
            params.set("keyBits", i);
            d = kdf.generate(secret, params);
        }
    }

    @Override
    protected int a()
    {
        return paramCount;
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        // The KDF, label and seed are duplicated so that wiping one instance leaves the other
        // usable.
        TlsKdf kdf = (TlsKdf) super.clone();
        kdf.kdf = (KDF) this.kdf.clone();
        kdf.label = label.clone();
        kdf.seed = seed.clone();
        return kdf;
    }

    @Override
    public void clearSensitiveData()
    {
        // Label and seed are wiped and then dropped, so generate needs new values from a(...)
        // after this.
        super.clearSensitiveData();
        kdf.clearSensitiveData();
        ByteWiper.wipe(label);
        label = null;
        ByteWiper.wipe(seed);
        seed = null;
    }
}
