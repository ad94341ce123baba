/*
 * Null-tolerant copy helpers for clone methods. The many names are aliases that end in one of the
 * typed copy methods: array clone for primitive arrays, and clone() for JCMCloneable objects.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;

/**
 * Copies the fields of an object being cloned. Every method returns null for a null argument, so
 * fields that are not set yet stay null in the clone. Arrays are copied, objects are cloned.
 */
public final class Cloner {

    private Cloner() {
    }

    public static byte[] copy(byte[] a) {
        // A clone of a primitive array shares nothing with the original, so the copy is complete.
        return a == null ? null : a.clone();
    }

    public static byte[] copyBytes(byte[] a) {
        return copy(a);
    }

    public static byte[] cloneBytes(byte[] a) {
        return copy(a);
    }

    public static byte[] copyArray(byte[] a) {
        return copy(a);
    }

    public static byte[] copyOf(byte[] a) {
        return copy(a);
    }

    public static int[] copy(int[] a) {
        return a == null ? null : a.clone();
    }

    public static int[] copyInts(int[] a) {
        return copy(a);
    }

    public static int[] cloneInts(int[] a) {
        return copy(a);
    }

    public static long[] cloneLongs(long[] a) {
        return a == null ? null : a.clone();
    }

    public static char[] cloneChars(char[] a) {
        return a == null ? null : a.clone();
    }

    public static Object copy(JCMCloneable o) {
        // Returns whatever o.clone gives, typed as Object, so callers cast it back.
        return o == null ? null : o.clone();
    }

    public static Object cloneObject(JCMCloneable o) {
        return copy(o);
    }

    public static Object deepCopy(JCMCloneable o) {
        return copy(o);
    }

    public static Object cloneBigNum(JCMCloneable o) {
        return copy(o);
    }

    public static Object cloneBigNumber(JCMCloneable o) {
        return copy(o);
    }

    /**
     * Fills dst with clones of the entries of src; dst must be at least as long as src.
     */
    public static void cloneElements(JCMCloneable[] src, JCMCloneable[] dst) {
        // Copies src.length entries. A shorter dst throws ArrayIndexOutOfBoundsException, and a
        // null src throws NullPointerException.
        copyElements(src, dst, src.length);
    }

    /**
     * Fills the first n entries of dst with clones of the first n entries of src. Null entries
     * stay null.
     */
    public static void copyElements(JCMCloneable[] src, JCMCloneable[] dst, int n) {
        for (int i = 0; i < n; i++) {
            // Each entry goes through copy, so null entries stay null and the others are cloned
            // one at a time; the cast is needed because copy returns Object.
            dst[i] = (JCMCloneable) copy(src[i]);
        }
    }
}
