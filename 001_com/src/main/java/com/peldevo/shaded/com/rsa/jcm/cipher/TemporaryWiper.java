package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

/**
 * Wipes temporaries. Null arguments are ignored.
 */
public final class TemporaryWiper {

    private TemporaryWiper() {
    }

    public static void a(SensitiveData v) {
        SensitiveDataClearer.clear(v);
    }

    public static void a(char[] v) {
        SensitiveDataClearer.clearChars(v);
    }

    public static void a(int[] v) {
        SensitiveDataClearer.clearInts(v);
    }

    public static void b(byte[] v) {
        SensitiveDataClearer.clearBytes(v);
    }
}
