/*
 * Computes pi in binary fixed point with BigInteger. toWords evaluates Machin's formula through
 * the arctanInverse series with 64 guard bits, drops the guard bits, and slices the result into
 * 32-bit words.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import java.math.BigInteger;

/**
 * The binary digits of PI.
 */
public final class PiDigits {

    private PiDigits() {
    }

    /**
     * Writes floor(PI * 2^(32 * precision)) into words[0 .. precision], least significant word
     * first, so the top word holds the integer part 3.
     */
    public static void toWords(int precision, int[] words) {
        int bits = 32 * precision;
        // Machin's formula, PI = 16 atan(1/5) - 4 atan(1/239), in fixed point with guard bits.
        int guard = 64;
        BigInteger one = BigInteger.ONE.shiftLeft(bits + guard);
        BigInteger pi = arctanInverse(one, 5).shiftLeft(4).subtract(arctanInverse(one, 239).shiftLeft(2)).shiftRight(guard);
        for (int i = 0; i <= precision; i++) {
            // intValue keeps the low 32 bits of each shifted value, so words[i] receives bits 32i
            // to 32i+31. words needs at least precision + 1 entries, or this loop throws
            // ArrayIndexOutOfBoundsException.
            words[i] = pi.shiftRight(32 * i).intValue();
        }
    }

    /**
     * atan(1/x) scaled by one, from its Taylor series.
     */
    private static BigInteger arctanInverse(BigInteger one, int x) {
        BigInteger xx = BigInteger.valueOf((long) x * x);
        BigInteger term = one.divide(BigInteger.valueOf(x));
        BigInteger sum = term;
        for (int n = 1; term.signum() != 0; n++) {
            term = term.divide(xx);
            BigInteger t = term.divide(BigInteger.valueOf(2L * n + 1));
            sum = (n & 1) == 1 ? sum.subtract(t) : sum.add(t);
        }
        return sum;
    }
}
