/*
 * Finds DSA domain parameters by asking the runtime's SUN DSA key pair generator for a key pair of
 * the requested size and reading the P, Q and G of its public key. Only sizes with precomputed
 * parameters are tried. Every failure, whether the size is not listed, the provider is missing or
 * the returned P has another size, ends in null and never in an exception.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.PQGParams;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;

/**
 * Precomputed DSA domain parameters (P, Q, G) for the prime sizes that have them. The parameters
 * are taken from the Java runtime, whose "DSA" key pair generator (SUN) uses its precomputed sets
 * for these sizes instead of generating new ones.
 */
public final class PqgParamsLookup
{
    private PqgParamsLookup()
    {
    }

    /**
     * @param keyBuilder the builder of the module that will use the parameters
     * @param primeBits the size of P, in bits
     * @return the precomputed parameters of that size, or {@code null} if there are none
     */
    public static PQGParams findPqgParams(KeyBuilder keyBuilder, int primeBits)
    {
        // 512 to 1024 bits in steps of 64, 2048 and 3072.
        boolean precomputed = (primeBits >= 512 && primeBits <= 1024 && primeBits % 64 == 0)
            || primeBits == 2048 || primeBits == 3072;
        // Unlisted sizes such as 4096 or 520 return here without touching the runtime generator.
        if (!precomputed) {
            return null;
        }
        try {
            // A missing SUN provider or DSA algorithm raises a GeneralSecurityException, which the
            // handler below turns into null.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", "SUN");
            generator.initialize(primeBits);
            // Only the domain parameters of the generated public key are kept; the key pair itself
            // is dropped.
            DSAParams params = ((DSAPublicKey) generator.generateKeyPair().getPublic()).getParams();
            // This guards against the runtime handing back parameters of a size other than the one
            // requested.
            if (params.getP().bitLength() != primeBits) {
                return null;
            }
            // P, Q and G are turned into byte arrays and given to the caller's key builder, so the
            // result belongs to that builder's module.
            return keyBuilder.newPQGParams(BigIntegerConverter.toBytes(params.getP()),
                BigIntegerConverter.toBytes(params.getQ()), BigIntegerConverter.toBytes(params.getG()));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
