/*
 * Null-tolerant clone helper that forwards JCMCloneable objects to Cloner.copy.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;

/**
 * Copies fields for clone methods; a null argument gives null.
 */
public final class CloneSupport {

    private CloneSupport() {
    }

    public static Object copy(JCMCloneable o) {
        return Cloner.copy(o);
    }
}
