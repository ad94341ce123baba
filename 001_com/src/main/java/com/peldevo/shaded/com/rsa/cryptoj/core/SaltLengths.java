/*
 * Gives the default RSA-PSS salt length for a digest, which equals the digest's output size in
 * bytes.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Locale;

/**
 * Default salt lengths of RSA-PSS signatures: the output length of the digest (RFC 8017).
 */
public final class SaltLengths
{
    private SaltLengths()
    {
    }

    /**
     * @param digest a digest name, such as "SHA256", "SHA-256" or "SHA512/224"
     * @return the digest's output length in bytes
     * @throws IllegalArgumentException for an unknown digest
     */
    public static int defaultSaltLength(String digest)
    {
        // The name is normalized by AlgorithmNames.modeName and then upper-cased, so "sha256" ends
        // as "SHA256" and returns 32.
        String name = AlgorithmNames.modeName(digest).toUpperCase(Locale.ROOT);
        if (name.equals("MD5")) {
            return 16;
        }
        if (name.equals("SHA1") || name.equals("SHA")) {
            return 20;
        }
        if (name.equals("SHA224") || name.equals("SHA512-224")) {
            return 28;
        }
        if (name.equals("SHA256") || name.equals("SHA512-256")) {
            return 32;
        }
        if (name.equals("SHA384")) {
            return 48;
        }
        if (name.equals("SHA512")) {
            return 64;
        }
        // Any digest not listed above, such as a SHA-3 name, throws instead of getting a guessed
        // length.
        throw new IllegalArgumentException("Unknown digest: " + digest);
    }
}
