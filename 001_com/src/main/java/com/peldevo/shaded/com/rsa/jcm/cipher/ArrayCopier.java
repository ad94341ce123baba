/*
 * Static helpers for clone methods: byte and int arrays come back as new arrays with the same
 * contents, JCMCloneable objects through their own clone, and null passes through as null. The
 * several names for each kind are thin aliases of copy and copyInts.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;

/**
 * Copies the fields of an object being cloned: arrays are copied and objects cloned. A null
 * argument gives null.
 */
public final class ArrayCopier {

    private ArrayCopier() {
    }

    public static byte[] copy(byte[] a) {
        return a == null ? null : a.clone();
    }

    public static byte[] copyBytes(byte[] a) {
        return copy(a);
    }

    public static byte[] cloneBytes(byte[] a) {
        return copy(a);
    }

    public static byte[] copyOf(byte[] a) {
        return copy(a);
    }

    public static int[] copyInts(int[] a) {
        return a == null ? null : a.clone();
    }

    public static int[] cloneInts(int[] a) {
        return copyInts(a);
    }

    public static Object copy(JCMCloneable o) {
        return o == null ? null : o.clone();
    }

    public static Object cloneObject(JCMCloneable o) {
        return copy(o);
    }

    public static Object cloneValue(JCMCloneable o) {
        return copy(o);
    }

    /**
     * Fills dst with clones of the entries of src; dst must be at least as long as src.
     */
    public static void copyElements(JCMCloneable[] src, JCMCloneable[] dst) {
        // Null entries stay null; a dst shorter than src throws ArrayIndexOutOfBoundsException
        // after the earlier entries were written.
        for (int i = 0; i < src.length; i++) {
            dst[i] = (JCMCloneable) copy(src[i]);
        }
    }
}
