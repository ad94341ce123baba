/*
 * Passes each wipe to the matching SensitiveDataClearer method, so callers have one place to clear
 * objects, chars, ints and bytes.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

/**
 * Wipes temporaries. Null arguments are ignored.
 */
public final class TemporaryWiper {

    private TemporaryWiper() {
    }

    public static void clear(SensitiveData v) {
        SensitiveDataClearer.clear(v);
    }

    public static void clearChars(char[] v) {
        SensitiveDataClearer.clearChars(v);
    }

    public static void clearInts(int[] v) {
        SensitiveDataClearer.clearInts(v);
    }

    public static void clearBytes(byte[] v) {
        SensitiveDataClearer.clearBytes(v);
    }
}
