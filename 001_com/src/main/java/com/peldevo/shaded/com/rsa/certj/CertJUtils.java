/*
 * Static helpers for the CertJ packages; the only one compares byte arrays by delegating to
 * Arrays.equals.
 */
package com.peldevo.shaded.com.rsa.certj;

import java.util.Arrays;

/**
 * Small helpers shared by the CertJ packages.
 */
public final class CertJUtils {

    private CertJUtils() {
    }

    /** True when both arrays are null or hold the same bytes. */
    public static boolean byteArraysEqual(byte[] first, byte[] second) {
        // Arrays.equals is true for two nulls, false for null against an array, and compares
        // lengths before contents.
        return Arrays.equals(first, second);
    }
}
