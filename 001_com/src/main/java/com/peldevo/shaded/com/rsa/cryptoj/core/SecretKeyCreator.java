/*
 * Turns an algorithm name into an empty JSAFE secret key on a module. The name is split on '/',
 * and a first part whose canonical form starts with KDFTLS gets a TlsKdf built from all the parts.
 * Any other name must be a single part and gets a PlainSecretKey.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_SecretKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_UnimplementedException;

/**
 * Makes the JSAFE secret key object for an algorithm name on a module: a TLS key derivation
 * ("KDFTLS10", "KDFTLS12/SHA256", ...) gets a {@link TlsKdf}, any other name a plain key.
 */
public final class SecretKeyCreator
{
    private SecretKeyCreator()
    {
    }

    /**
     * @param algorithm the algorithm name, its parts separated by '/'
     * @param module the module of the key
     * @return an empty key
     * @throws JSAFE_UnimplementedException if the module has no such key derivation
     * @throws JSAFE_InvalidParameterException if the name is not valid
     */
    public static JSAFE_SecretKey create(String algorithm, CryptoModule module)
        throws JSAFE_UnimplementedException, JSAFE_InvalidParameterException
    {
        if (algorithm == null || algorithm.length() == 0) {
            throw new JSAFE_InvalidParameterException("No algorithm given.");
        }
        String[] parts = SlashListSplitter.split(algorithm);
        // The whole parts array goes to TlsKdf, so extra parts such as "SHA256" in
        // "KDFTLS12/SHA256" reach it.
        if (AlgorithmNames.canonicalName(parts[0]).startsWith("KDFTLS")) {
            return new TlsKdf(parts, module);
        }
        // A plain key name has exactly one part, so "AES" is accepted and "AES/128" is rejected.
        if (parts.length != 1) {
            throw new JSAFE_InvalidParameterException("Invalid secret key algorithm: " + algorithm);
        }
        return new PlainSecretKey(parts[0], module);
    }

    /** A key with no derivation: set from its bytes or generated from a random source. */
    private static final class PlainSecretKey extends JSAFE_SecretKey
    {
        private static final long serialVersionUID = 3466405152203711260L;

        PlainSecretKey(String algorithm, CryptoModule module)
        {
            super(algorithm, module);
        }
    }
}
