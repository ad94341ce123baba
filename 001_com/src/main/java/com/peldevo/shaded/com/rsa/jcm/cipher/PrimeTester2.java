/*
 * Static helpers for prime searches. They provide a cursor that steps through the small-prime
 * table, a base-2 Fermat check, and Miller-Rabin entry points. The Miller-Rabin entry points all
 * hand off to PrimeUtil, either with scratch numbers the caller supplies or with scratch that
 * PrimeUtil allocates and wipes itself.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Probable prime tests of the parameter generators: a walk through the small primes, a Fermat
 * pre-test and Miller-Rabin.
 */
final class PrimeTester2 {

    private PrimeTester2() {
    }

    /**
     * Steps the small-prime iterator state: ctx[1] is the index of the next table prime, which is
     * put in ctx[0]. Start with ctx = {0, 0}.
     */
    static void nextSmallPrime(int[] ctx) {
        // There is no bounds check here: once ctx[1] reaches the table length, this array read
        // throws ArrayIndexOutOfBoundsException.
        ctx[0] = SmallPrimes.PRIMES[ctx[1]];
        ctx[1]++;
    }

    /**
     * Fermat test to base 2: returns true if 2^(p-1) mod p is 1. k and b are scratch.
     */
    static boolean passesPreTest(BigNum2 p, BigNum2 k, BigNum2 b) {
        k.copyFrom(p);
        // k = p - 1 is the exponent, and b is both the base and the output. For p = 7, 2^6 = 64 ≡
        // 1 mod 7, so it passes; for p = 9, 2^8 = 256 ≡ 4 mod 9, so it fails.
        k.subtractInt(1);
        b.setValue(2);
        b.modExp(k, p, b);
        return b.equalsInt(1);
    }

    /**
     * Miller-Rabin with rounds random bases after trial division; work1 to work3 are scratch.
     */
    static boolean isProbablePrime(BigNum2 candidate, BigNum2 work1, BigNum2 work2, BigNum2 work3,
                                   SecureRandom random, int rounds) {
        return PrimeUtil.isProbablePrime(rounds, candidate, random, work1, work2, work3);
    }

    static boolean isProbablePrime(int rounds, BigNum2 candidate, SecureRandom random) {
        return PrimeUtil.isProbablePrime(candidate, random, rounds);
    }

    static boolean isPrime(int rounds, BigNum2 candidate, SecureRandom random) {
        return isProbablePrime(rounds, candidate, random);
    }
}
