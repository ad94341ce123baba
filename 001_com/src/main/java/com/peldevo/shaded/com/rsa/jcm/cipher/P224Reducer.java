/*
 * A field element for the 224-bit prime whose reduce folds a double-width product with fixed word
 * sums. Values wider than 14 words go to the base reduction, and values of at most 7 words go only
 * to normalize. Otherwise the 14 words are combined in signed 64-bit sums, carried into 7 words,
 * the final carry is folded back through 2^96 - 1, and normalize finishes.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Element of the field of p = 2^224 - 2^96 + 1, reduced with the NIST word folding.
 */
public class P224Reducer extends ArithmeticBase {

    private static final long serialVersionUID = 1L;

    /**
     * Seven 32-bit words hold 224 bits; 14 words hold a full product of two elements.
     */
    private static final int WORDS = 7;
    private static final int WIDE_WORDS = 14;

    P224Reducer(BinaryField field) {
        super(field);
    }

    P224Reducer(BinaryField field, BigNum2 value) {
        super(field, value);
    }

    /**
     * Reduces a value of up to 14 words: with c the words of v, the result is
     * s1 + s2 + s3 - d1 - d2 mod p for s1 = (c6..c0), s2 = (c10,c9,c8,c7,0,0,0),
     * s3 = (0,c13,c12,c11,0,0,0), d1 = (c13..c7), d2 = (0,0,0,0,c13,c12,c11).
     */
    @Override
    public void reduce(BigNum2 v) {
        if (v.getWordCount() > WIDE_WORDS) {
            super.reduce(v);
            return;
        }
        if (v.getWordCount() <= WORDS) {
            normalize(v);
            return;
        }
        // Copying into a zeroed 14-word array lets the formulas read c7..c13 even when v has
        // between 8 and 13 words.
        int[] c = new int[WIDE_WORDS];
        System.arraycopy(v.getWords(), 0, c, 0, v.getWordCount());

        // Each sum takes words masked to unsigned values. At most three words are added and two
        // subtracted per position, so every sum stays well inside a signed long.
        long[] sum = new long[WORDS];
        for (int i = 0; i < WORDS; i++) {
            sum[i] = c[i] & 0xffffffffL;
        }
        // s2 and s3
        sum[3] += (c[7] & 0xffffffffL) + (c[11] & 0xffffffffL);
        sum[4] += (c[8] & 0xffffffffL) + (c[12] & 0xffffffffL);
        sum[5] += (c[9] & 0xffffffffL) + (c[13] & 0xffffffffL);
        sum[6] += c[10] & 0xffffffffL;
        // d1 and d2
        for (int i = 0; i < WORDS; i++) {
            sum[i] -= c[i + WORDS] & 0xffffffffL;
        }
        sum[0] -= c[11] & 0xffffffffL;
        sum[1] -= c[12] & 0xffffffffL;
        sum[2] -= c[13] & 0xffffffffL;

        // Propagate the signed carries; the last one is a multiple of 2^224.
        int[] words = new int[WORDS];
        long carry = 0;
        for (int i = 0; i < WORDS; i++) {
            long t = sum[i] + carry;
            words[i] = (int) t;
            // The shift is arithmetic, so a negative sum borrows from the next word: t = -1 stores
            // 0xffffffff and carries -1.
            carry = t >> 32;
        }
        v.setWords(words, WORDS);
        // 2^224 = 2^96 - 1 mod p, so the carry counts multiples of 2^96 - 1.
        if (carry != 0) {
            BigNum2 fold = new BigNum2();
            fold.setPowerOfTwo(96);
            fold.subtractInt(1);
            // Each position adds at most three words and subtracts at most two, so the final carry
            // is within a few units of zero and its magnitude fits the int argument.
            fold.multiplySmall((int) Math.abs(carry));
            if (carry > 0) {
                v.add(fold);
            } else {
                // Adding p before subtracting keeps v non-negative: for carry -1, v + p - (2^96 -
                // 1) is at least 2^224 - 2^97 + 2.
                v.add(modulus);
                v.subtract(fold);
            }
        }
        normalize(v);
    }
}
