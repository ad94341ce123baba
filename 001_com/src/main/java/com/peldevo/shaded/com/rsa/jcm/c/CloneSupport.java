package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;

/**
 * Copies fields for clone methods; a null argument gives null.
 */
public final class CloneSupport {

    private CloneSupport() {
    }

    public static Object a(JCMCloneable o) {
        return o == null ? null : o.clone();
    }

    public static byte[] q(byte[] a) {
        return a == null ? null : a.clone();
    }
}
