/*
 * A stateless helper. Integer.MAX_VALUE is odd, so adding one to an even degree never overflows;
 * for example, 232 gives 233.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Field degree candidates: only odd degrees can have a type II optimal normal basis.
 */
final class OddFieldDegree {

    private OddFieldDegree() {
    }

    /**
     * The smallest odd number not below the degree; an even degree never gives a field with a
     * usable curve.
     */
    static int roundUpToOdd(int degree) {
        return (degree & 1) == 0 ? degree + 1 : degree;
    }
}
