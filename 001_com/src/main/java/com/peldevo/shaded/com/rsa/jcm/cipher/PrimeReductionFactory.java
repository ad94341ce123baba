/*
 * Runs the recurrence with XOR as addition: previous and current hold f_(i-1) and f_i, and each
 * pass shifts current by one for x f_i and XORs in previous. For m = 2, 3 (x + 1) shifts to 6, and
 * XOR 1 gives 7, which is x^2 + x + 1.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The polynomial basis of a field with a type II optimal normal basis: the minimal polynomial of
 * the normal element, f_m from f_0 = 1, f_1 = x + 1 and f_(i+1) = x f_i + f_(i-1).
 */
final class PrimeReductionFactory {

    private PrimeReductionFactory() {
    }

    static BitVector build(EllipticCurve2 field) {
        int m = field.getFieldSize();
        BitVector previous = BitVector.valueOf(new int[] {1});
        BitVector current = BitVector.valueOf(new int[] {3});
        for (int i = 1; i < m; i++) {
            BitVector next = (BitVector) current.clone();
            next.shiftLeft(1);
            next.xor(previous);
            previous = current;
            current = next;
        }
        // For m = 1 the loop is skipped and f_1 is returned; m = 0 returns f_0 = 1.
        return m == 0 ? previous : current;
    }
}
