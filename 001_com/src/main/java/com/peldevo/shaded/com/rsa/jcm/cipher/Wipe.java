/*
 * Clears sensitive objects through their own clearSensitiveData, skipping null, and wipes byte
 * arrays through Zeroizer.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

/**
 * Wipes temporaries once they are no longer needed. Null arguments are ignored.
 */
public final class Wipe {

    private Wipe() {
    }

    public static void clear(SensitiveData v) {
        if (v != null) {
            v.clearSensitiveData();
        }
    }

    public static void clearBytes(byte[] v) {
        Zeroizer.wipeBytes(v);
    }
}
