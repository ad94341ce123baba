/*
 * Equality tests whose loop visits every byte in the ranges and merges the differences with XOR
 * and OR. They return early only for a null argument or unequal lengths.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * Byte comparisons that look at every byte, so the time taken does not depend on where the
 * arrays first differ.
 */
public final class ConstantTimeCompare {

    private ConstantTimeCompare() {
    }

    /**
     * True when both arrays have the same length and bytes; two nulls are equal.
     */
    public static boolean areEqual(byte[] one, byte[] two) {
        if (one == null || two == null) {
            return one == null && two == null;
        }
        return rangesEqual(one, 0, one.length, two, 0, two.length);
    }

    /**
     * True when the two ranges have the same length and bytes.
     */
    public static boolean rangesEqual(byte[] one, int offset1, int length1, byte[] two, int offset2, int length2) {
        if (length1 != length2) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < length1; i++) {
            // Each XOR is zero only for equal bytes, and OR keeps any set bit. For example, 0x0F
            // against 0x0E sets bit 0, so diff stays nonzero. A range reaching past its array
            // throws ArrayIndexOutOfBoundsException.
            diff |= one[offset1 + i] ^ two[offset2 + i];
        }
        return diff == 0;
    }
}
