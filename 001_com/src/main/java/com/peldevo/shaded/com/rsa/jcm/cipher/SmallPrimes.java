/*
 * Builds the table of primes up to 3000 once, at class load, with a sieve of Eratosthenes. Other
 * code uses it for trial division, and selectDegree uses it to check that a field degree is prime.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The primes up to 3000, for trial division, and the choice of binary field degree.
 */
final class SmallPrimes {

    /** Every prime from 2 to 3000, ascending. */
    static final int[] PRIMES = sieve(3000);

    private SmallPrimes() {
    }

    private static int[] sieve(int limit) {
        boolean[] composite = new boolean[limit + 1];
        int count = 0;
        for (int i = 2; i <= limit; i++) {
            if (!composite[i]) {
                count++;
                // Marking starts at i * i, since smaller multiples were already marked by smaller
                // primes; with a limit of 3000, i * i cannot overflow.
                for (int j = i * i; j <= limit; j += i) {
                    composite[j] = true;
                }
            }
        }
        // The second pass uses the count from the first to size the array exactly.
        int[] primes = new int[count];
        int n = 0;
        for (int i = 2; i <= limit; i++) {
            if (!composite[i]) {
                primes[n++] = i;
            }
        }
        return primes;
    }

    /**
     * Returns the degree of the binary field for the requested degree: the degree itself, which
     * must be prime.
     */
    static int selectDegree(int degree) {
        // Only primes p with p^2 <= degree are tried; for example 233 passes, 235 throws at 5, and
        // degrees below 4 are returned unchanged.
        for (int i = 0; i < PRIMES.length && PRIMES[i] * PRIMES[i] <= degree; i++) {
            if (degree % PRIMES[i] == 0) {
                throw new SecurityException("Field degree " + degree + " is not prime.");
            }
        }
        return degree;
    }
}
