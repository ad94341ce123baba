/*
 * Static helpers that size and trim bit vectors held as int arrays, plus a three-way greatest
 * common divisor. Several names forward to the same few implementations, so changing wordCount,
 * topWordBits or maskTopWord changes all their aliases too.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Word and bit helpers of the binary field code. Bit vectors are int arrays, least significant
 * word first.
 */
final class BitUtil {

    private BitUtil() {
    }

    /**
     * Returns the number of 32-bit words holding bits bits.
     */
    static int wordCount(int bits) {
        // Rounds up to whole words, e.g. 163 bits need (163 + 31) >>> 5 = 6 words and 0 bits need
        // none.
        return (bits + 31) >>> 5;
    }

    static int wordsFor(int bits) {
        return wordCount(bits);
    }

    static int wordsForBits(int bits) {
        return wordCount(bits);
    }

    /**
     * Returns the number of bits used in the top word of a bits-bit vector, 1 to 32.
     */
    static int topWordBits(int bits) {
        int r = bits & 31;
        // A size that is a multiple of 32 fills its top word, so 32 is returned instead of 0; e.g.
        // 163 gives 3 and 64 gives 32.
        return r == 0 ? 32 : r;
    }

    static int usedBitsInTopWord(int bits) {
        return topWordBits(bits);
    }

    /**
     * Returns the position of bit n within its word.
     */
    static int bitOffset(int n) {
        return n & 31;
    }

    static boolean isBitSet(int word, int bit) {
        return ((word >>> bit) & 1) != 0;
    }

    /**
     * Keeps the low bits bits of words[count - 1]; bits 0 keeps the whole word.
     */
    static void maskTopWord(int[] words, int count, int bits) {
        if (bits != 0 && count > 0) {
            // E.g. bits 3 keeps the low three bits, 0b111, of the top word.
            words[count - 1] &= (1 << bits) - 1;
        }
    }

    static void clearHighBits(int[] words, int count, int bits) {
        maskTopWord(words, count, bits);
    }

    static void clearTopBitStatic(int[] words, int count, int bits) {
        maskTopWord(words, count, bits);
    }

    /**
     * Returns the greatest common divisor of a, b and c.
     */
    static int gcd(int a, int b, int c) {
        return gcd(gcd(a, b), c);
    }

    private static int gcd(int a, int b) {
        // Euclid's algorithm on absolute values; gcd(0, 0) is 0, and e.g. gcd(12, 18, 8) = gcd(6,
        // 8) = 2.
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }
}
