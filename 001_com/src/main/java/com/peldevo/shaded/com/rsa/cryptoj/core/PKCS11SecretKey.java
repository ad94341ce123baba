/*
 * Exposes a module SecretKey through the JCA SecretKey interface so the provider's ciphers and
 * MACs can use it. The NativeSecretKey superclass keeps the module key; this class only adds the
 * algorithm name passed in.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

/**
 * A secret key generated on a PKCS#11 module: the module key is kept for use by the ciphers and
 * MACs of the provider, while its material stays on the token (no encoding). The algorithm name
 * is the one given by the module.
 */
public final class PKCS11SecretKey extends NativeSecretKey implements OpaqueSecretKey
{
    private static final long serialVersionUID = -3011462530872046357L;

    private final String algorithm;

    public PKCS11SecretKey(com.peldevo.shaded.com.rsa.crypto.SecretKey key, String algorithm)
    {
        super(key);
        // Stored as given, so a null name makes getAlgorithm return null.
        this.algorithm = algorithm;
    }

    @Override
    public String getAlgorithm()
    {
        return algorithm;
    }

    @Override
    public String getFormat()
    {
        // A null format and a null encoding follow the java.security.Key convention for keys with
        // no encoding. Callers must not expect key bytes.
        return null;
    }

    @Override
    public byte[] getEncoded()
    {
        return null;
    }
}
