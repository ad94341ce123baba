/*
 * Each helper tests for null and otherwise delegates to clone; for the byte array this gives a new
 * array with the same length and contents.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;

/**
 * Copies fields for clone methods; a null argument gives null.
 */
public final class CloneSupport {

    private CloneSupport() {
    }

    public static Object cloneOrNull(JCMCloneable o) {
        return o == null ? null : o.clone();
    }

    public static byte[] copyOrNull(byte[] a) {
        return a == null ? null : a.clone();
    }
}
