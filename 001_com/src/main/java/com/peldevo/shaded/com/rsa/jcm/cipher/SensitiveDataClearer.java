/*
 * Static wipe helpers: clear and clearAll call clearSensitiveData on each non-null object,
 * skipping a null array and null slots. The typed array methods hand the array to the matching
 * Zeroizer routine.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

public final class SensitiveDataClearer {

    /**
     * Private, so the class cannot be instantiated.
     */
    private SensitiveDataClearer() {}

    public static void clear(SensitiveData v) {
        if (v != null) {
            v.clearSensitiveData();
        }
    }

    public static void clearAll(SensitiveData[] v) {
        if (v != null) {
            for (int i = 0; i < v.length; i++) {
                if (v[i] != null) {
                    v[i].clearSensitiveData();
                }
            }
        }
    }

    public static void clearBytes(byte[] v) {
        Zeroizer.wipeBytes(v);
    }

    public static void clearByteRows(byte[][] v) {
        Zeroizer.wipeByteArrays(v);
    }

    public static void clearInts(int[] v) {
        Zeroizer.wipeInts(v);
    }

    public static void clearLongs(long[] v) {
        Zeroizer.wipeLongs(v);
    }

    public static void clearChars(char[] v) {
        Zeroizer.wipeChars(v);
    }
}
