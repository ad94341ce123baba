/*
 * Static helpers that overwrite arrays with zeros by copying from shared zero-filled buffers.
 * Chunks are at most the buffer length, so an array of any size is cleared in several arraycopy
 * calls. Every method does nothing on a null array.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

public final class Zeroizer {
    /**
     * These buffers are never written to, so they stay all-zero and can be shared by all callers.
     */
    private static final byte[] zeroBytes = new byte[1024];
    private static final int[] zeroInts = new int[256];
    private static final long[] zeroLongs = new long[128];
    private static final char[] zeroChars = new char[1024];

    private Zeroizer() {
    }

    public static void wipeBytes(byte[] a) {
        if (a == null) {
            return;
        }
        Zeroizer.wipeBytesRange(a, 0, a.length);
    }

    /**
     * Precondition: off + len must lie within a, or arraycopy throws partway through. A zero or
     * negative len does nothing. For len 2500 the copies are 1024, 1024 and 452 bytes.
     */
    public static void wipeBytesRange(byte[] a, int off, int len) {
        int l;
        int n = 0;
        if (a == null) {
            return;
        }
        while ((l = len - n) > 0) {
            if (l > zeroBytes.length) {
                l = zeroBytes.length;
            }
            System.arraycopy(zeroBytes, 0, a, off + n, l);
            n += l;
        }
    }

    public static void wipeByteArrays(byte[][] a) {
        if (a == null) {
            return;
        }
        int n = a.length;
        int i = 0;
        // Each inner array is wiped in place; null entries are skipped by wipeBytes.
        while (i < n) {
            Zeroizer.wipeBytes(a[i]);
            ++i;
        }
    }

    public static void wipeInts(int[] a) {
        if (a == null) {
            return;
        }
        int n = 0;
        int l;
        while ((l = a.length - n) > 0) {
            if (l > zeroInts.length) {
                l = zeroInts.length;
            }
            System.arraycopy(zeroInts, 0, a, n, l);
            n += l;
        }
    }

    public static void wipeLongs(long[] a) {
        if (a == null) {
            return;
        }
        int n = 0;
        int l;
        while ((l = a.length - n) > 0) {
            if (l > zeroLongs.length) {
                l = zeroLongs.length;
            }
            System.arraycopy(zeroLongs, 0, a, n, l);
            n += l;
        }
    }

    public static void wipeChars(char[] a) {
        int l;
        if (a == null) {
            return;
        }
        int n = 0;
        while ((l = a.length - n) > 0) {
            if (l > zeroChars.length) {
                l = zeroChars.length;
            }
            System.arraycopy(zeroChars, 0, a, n, l);
            n += l;
        }
    }
}
