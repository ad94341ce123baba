/*
 * Null-checked helpers that overwrite int and byte arrays with zeros through Arrays.fill, or call
 * clearSensitiveData. P384Reducer uses clearInts on its working buffer.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.util.Arrays;

/**
 * Wipes temporaries. Null arguments are ignored.
 */
public final class TemporaryWiper {

    private TemporaryWiper() {
    }

    public static void clear(SensitiveData v) {
        if (v != null) {
            v.clearSensitiveData();
        }
    }

    public static void clearInts(int[] v) {
        if (v != null) {
            Arrays.fill(v, 0);
        }
    }

    public static void clearBytes(byte[] v) {
        if (v != null) {
            Arrays.fill(v, (byte) 0);
        }
    }
}
