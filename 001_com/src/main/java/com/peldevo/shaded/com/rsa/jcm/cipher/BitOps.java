/*
 * Static helpers with a private constructor: a 256-entry table of highest-set-bit indexes, a
 * bits-to-words count, and a mask for the top word of a bit vector.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Word and bit helpers of the binary field inversion.
 */
final class BitOps {

    /** Entry b is the index of the highest set bit of b, 0 for b = 0. */
    static final int[] bitLengths = buildBitLengths();

    private BitOps() {
    }

    private static int[] buildBitLengths() {
        int[] table = new int[256];
        for (int b = 1; b < 256; b++) {
            // E.g. entry 0x10 is 4 and entry 0xFF is 7; entry 0 keeps its default 0.
            table[b] = 31 - Integer.numberOfLeadingZeros(b);
        }
        return table;
    }

    /**
     * Returns the number of 32-bit words holding bits bits.
     */
    static int wordsForBits(int bits) {
        return (bits + 31) >>> 5;
    }

    /**
     * Keeps the low bits bits of words[length - 1] and clears the rest of it; bits 0 keeps the
     * whole word.
     */
    static void clearHighBits(int[] words, int length, int bits) {
        if (bits != 0 && length > 0) {
            // E.g. bits 3 keeps the mask 0b111 of the top word.
            words[length - 1] &= (1 << bits) - 1;
        }
    }
}
