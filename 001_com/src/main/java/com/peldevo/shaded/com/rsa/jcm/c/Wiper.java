package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.util.Arrays;

/**
 * Wipes temporaries. Null arguments are ignored.
 */
public final class Wiper {

    private Wiper() {
    }

    public static void a(SensitiveData v) {
        if (v != null) {
            v.clearSensitiveData();
        }
    }

    public static void a(int[] v) {
        if (v != null) {
            Arrays.fill(v, 0);
        }
    }

    public static void b(byte[] v) {
        if (v != null) {
            Arrays.fill(v, (byte) 0);
        }
    }
}
