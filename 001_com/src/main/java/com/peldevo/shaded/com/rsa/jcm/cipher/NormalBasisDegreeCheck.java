/*
 * A stateless primality and multiplicative-order test used to pick field degrees.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Field degrees of binary fields with an optimal normal basis.
 */
final class NormalBasisDegreeCheck {

    private NormalBasisDegreeCheck() {
    }

    /**
     * True when the degree m is prime and the field of 2^m elements has a type II optimal normal
     * basis: p = 2m + 1 is prime and 2 has order 2m modulo p, or p = 3 mod 4 and 2 has order m.
     */
    static boolean hasOptimalNormalBasis(int m) {
        int p = 2 * m + 1;
        if (!isPrime(m) || !isPrime(p)) {
            return false;
        }
        int order = 1;
        // Counts the order of 2 modulo p by repeated doubling; for m = 2, p = 5, x runs 2, 4, 3, 1
        // and order ends at 4 = 2m. The long type keeps x * 2 from overflowing int.
        for (long x = 2 % p; x != 1; x = x * 2 % p) {
            order++;
        }
        return order == 2 * m || (p % 4 == 3 && order == m);
    }

    private static boolean isPrime(int n) {
        if (n < 2) {
            return false;
        }
        // Trial division up to the square root; the long product keeps d * d from overflowing.
        for (int d = 2; (long) d * d <= n; d++) {
            if (n % d == 0) {
                return false;
            }
        }
        return true;
    }
}
