/*
 * Maps algorithm names to fixed spellings. canonicalName trims and upper-cases, and modeName and
 * normalize build on it for digest and key names.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Locale;

/**
 * Canonical spellings of algorithm names: upper case, digest names without the hyphen
 * ({@code "SHA-256"} becomes {@code "SHA256"}), key algorithm aliases reduced to one name.
 */
public final class AlgorithmNames
{
    private AlgorithmNames()
    {
    }

    /**
     * @param name an algorithm name, such as {@code "kdftls12"}
     * @return the name in upper case, such as {@code "KDFTLS12"}
     */
    public static String canonicalName(String name)
    {
        // Locale.ROOT keeps the result the same under any default locale, and a null name throws
        // NullPointerException.
        return name.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * @param name a digest or mode name, such as {@code "sha-256"} or {@code "SHA512/224"}
     * @return the module spelling, such as {@code "SHA256"} or {@code "SHA512-224"}
     */
    public static String modeName(String name)
    {
        // "sha-512/224" becomes "SHA-512-224" and then "SHA512-224"; only the hyphen right after
        // SHA is dropped.
        String n = canonicalName(name).replace('/', '-');
        if (n.startsWith("SHA-")) {
            n = "SHA" + n.substring(4);
        }
        return n;
    }

    /**
     * @param algorithm a key algorithm name, or {@code null}
     * @return the name in upper case, with {@code "ECC"}, {@code "ECDSA"} and {@code "ECDH"} as
     *         {@code "EC"} and {@code "DIFFIEHELLMAN"} as {@code "DH"}; {@code null} for
     *         {@code null}
     */
    public static String normalize(String algorithm)
    {
        if (algorithm == null) {
            return null;
        }
        String n = canonicalName(algorithm);
        // The comparison happens after canonicalName, so " ecdsa " also becomes EC, and names not
        // listed, such as RSA, pass through upper-cased.
        if (n.equals("ECC") || n.equals("ECDSA") || n.equals("ECDH")) {
            return "EC";
        }
        if (n.equals("DIFFIEHELLMAN")) {
            return "DH";
        }
        return n;
    }
}
