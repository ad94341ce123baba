/*
 * Precomputes one XOR mask for each 4-bit block of a product at or above the field size; the mask
 * clears those bits and adds their reduction. Each row is the shifted nibble with its bits below m
 * cleared, XORed with that value reduced bit by bit against the field polynomial. Rows are stored
 * at index 16 * v + n.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Builds the reduction table of a binary field, read 4 bits at a time by
 * {@link BinaryFieldElement}: the row for block v and nibble n removes the bits at or above the
 * field size of n * x^(g + 4v), g = 4 * floor(m / 4), and adds their remainder modulo the field
 * polynomial. Rows are as many words as a field element.
 */
final class PrecompTableBuilder {

    private PrecompTableBuilder() {
    }

    static int[][] build(EllipticCurve2 field) {
        int m = field.getFieldSize();
        int words = field.getWordCount();
        BitVector f = field.getReductionPoly();
        // g is m rounded down to a multiple of 4. For m = 163, g = 160 and blocks = (324 - 160) /
        // 4 = 41, giving 42 blocks and 672 rows.
        int g = (m / 4) * 4;
        // Blocks up to the top bit of a product, degree 2m - 2.
        int blocks = (2 * m - 2 - g) / 4;
        int[][] table = new int[16 * (blocks + 1)][];
        for (int v = 0; v <= blocks; v++) {
            for (int n = 0; n < 16; n++) {
                BitVector high = new BitVector(new BigNum2(n));
                high.shiftLeft(g + 4 * v);
                for (int i = 0; i < m; i++) {
                    // The lowest nibble can start below m (bits 160 to 163 for m = 163); bits
                    // under m need no reduction, so they are dropped.
                    high.setBit(i, 0);
                }
                BitVector rest = (BitVector) high.clone();
                // Each pass shifts f so that its degree-m term lines up with the top bit of rest,
                // which the XOR then removes; the loop stops once the degree is below m.
                while (rest.getBitLength() > m) {
                    BitVector t = (BitVector) f.clone();
                    t.shiftLeft(rest.getBitLength() - 1 - m);
                    rest.xor(t);
                }
                int[] row = high.getWords(words);
                int[] remainder = rest.getWords(words);
                for (int i = 0; i < words; i++) {
                    // XORing this row into a product cancels the high bits, which equal high, and
                    // adds their remainder.
                    row[i] ^= remainder[i];
                }
                table[(v << 4) | n] = row;
            }
        }
        return table;
    }
}
