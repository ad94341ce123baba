/*
 * Reads algorithm, mode and padding from a transformation string, using the parts
 * StringUtil.splitPath produces. A part that is missing or empty gets a default. The default key
 * length is chosen from the base algorithm, so alias handling applies there as well.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import java.util.Locale;

/**
 * Reads the parts of a cipher transformation such as {@code "AES/CBC/PKCS5Padding"}.
 */
public final class TransformationParser
{
    private TransformationParser()
    {
    }

    /**
     * @return the algorithm, the first part, with {@code "DES_EDE"} as {@code "DESede"}
     */
    public static String getBaseAlgorithm(String transformation)
    {
        // With no usable first part the whole string is the algorithm, so "AES" gives "AES".
        String algorithm = part(transformation, 0, transformation);
        return algorithm.equalsIgnoreCase("DES_EDE") ? "DESede" : algorithm;
    }

    /**
     * @return the mode, the second part, or {@code "ECB"} when there is none
     */
    public static String getMode(String transformation)
    {
        // "AES/CBC/PKCS5Padding" gives "CBC", while "AES" alone gives "ECB".
        return part(transformation, 1, "ECB");
    }

    /**
     * @return the padding, the third part, or {@code "NoPadding"} when there is none
     */
    public static String getPadding(String transformation)
    {
        return part(transformation, 2, "NoPadding");
    }

    /**
     * The key length, in bits, used when a password-based scheme does not state one: 128 for
     * AES and RC2, 192 for DESede, 64 for DES.
     *
     * @throws IllegalArgumentException for other algorithms
     */
    public static int getDefaultKeyLength(String transformation)
    {
        // Upper-cased with Locale.ROOT, so "aes" and "desede" match whatever the default locale.
        // "DES_EDE" has already become "DESede" here.
        String alg = getBaseAlgorithm(transformation).toUpperCase(Locale.ROOT);
        if (alg.equals("AES") || alg.equals("RC2")) {
            return 128;
        }
        if (alg.equals("DESEDE") || alg.equals("TRIPLEDES") || alg.equals("3DES")) {
            return 192;
        }
        if (alg.equals("DES")) {
            return 64;
        }
        throw new IllegalArgumentException("No default key length for " + transformation);
    }

    private static String part(String transformation, int index, String absent)
    {
        String[] parts = StringUtil.splitPath(transformation);
        // An empty part counts the same as a missing one and falls back to the default.
        if (index < parts.length && !parts[index].isEmpty()) {
            return parts[index];
        }
        return absent;
    }
}
