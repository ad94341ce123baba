/*
 * Maps a prime size to a Diffie-Hellman group. lookup asks the runtime's DiffieHellman key pair
 * generator for a key of that size and reads the group from the public key. forPrimeSize then
 * turns that group into the module's DHParams.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.DHParams;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Published Diffie-Hellman groups for the prime sizes that have one. The groups are taken from
 * the Java runtime, whose "DiffieHellman" key pair generator (SunJCE) uses its published groups
 * (RFC 2409, RFC 3526, RFC 7919) for these sizes instead of generating new parameters.
 */
public final class StandardDHParams
{
    /** The prime sizes, in bits, for which the runtime holds a published group. */
    private static final int[] SIZES = { 512, 768, 1024, 1536, 2048, 3072, 4096, 6144, 8192 };

    private StandardDHParams()
    {
    }

    /**
     * @param keyBuilder the builder of the module that will use the parameters
     * @param primeBits the size of the prime, in bits
     * @return the published group of that size, or {@code null} if there is none
     */
    public static DHParams forPrimeSize(KeyBuilder keyBuilder, int primeBits)
    {
        DHParameterSpec spec = lookup(primeBits);
        if (spec == null) {
            return null;
        }
        // When the group gives no private value length L, the exponent length is one bit less than
        // the prime; for a 2048-bit prime that is 2047.
        int expLen = spec.getL() > 0 ? spec.getL() : spec.getP().bitLength() - 1;
        // No subgroup order is passed; that argument is null.
        return keyBuilder.newDHParams(BigIntegerConverter.toBytes(spec.getP()),
            BigIntegerConverter.toBytes(spec.getG()), null, expLen);
    }

    private static DHParameterSpec lookup(int primeBits)
    {
        // A size not in SIZES, such as 1000, returns null without touching the provider.
        for (int size : SIZES) {
            if (size == primeBits) {
                try {
                    // Every call generates a full key pair just to read its parameters, so this
                    // cost is paid each time.
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("DiffieHellman", "SunJCE");
                    generator.initialize(primeBits);
                    DHParameterSpec spec = ((DHPublicKey) generator.generateKeyPair().getPublic()).getParams();
                    // A group whose prime is not exactly the requested size is rejected, giving
                    // null.
                    return spec.getP().bitLength() == primeBits ? spec : null;
                } catch (GeneralSecurityException e) {
                    // A missing provider or an unsupported size also gives null instead of an
                    // exception.
                    return null;
                }
            }
        }
        return null;
    }
}
