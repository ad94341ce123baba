/*
 * Marks, in a 256-entry table, which of a run of candidates starting at the number w have a small
 * odd prime factor. With no step value, entry y stands for w + 2y; with a step prime, it stands
 * for w + y*prime. The constructor does all the work: for each odd prime from 3 to 65521 it
 * computes w mod that prime, finds the first entry whose candidate that prime divides, and marks
 * that entry and every prime-th entry after it. The scratch numbers are overwritten, and isSet
 * then reports the marks.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

public class PrimeSieve {

    public static final int MODE_NONE = 0;
    public static final int MODE_ALT = 1;

    private static final int MAX_SIEVE_BITS = 8192;

    private static final int[] SMALL_PRIMES = new int[] {
        3, 5, 7, 11, 13, 17, 19,
        23, 29, 31, 37, 41, 43, 47,
        53, 59, 61, 67, 71, 73, 79,
        83, 89, 97, 101, 103, 107, 109,
        113, 127, 131, 137, 139, 149, 151,
        157, 163, 167, 173, 179, 181, 191,
        193, 197, 199, 211, 223, 227, 229,
        233, 239, 241, 251 };
    /**
     * Index of the last of the 53 table entries.
     */
    private static final int SMALL_PRIME_LAST_INDEX = 52;

    private static final int MAX_CANDIDATE = 65521;

    private static final int DEFAULT_SIEVE_SIZE = 256;

    private byte[] bits;

    public static PrimeSieve generate(BigNum2 w, BigNum2 prime)
        throws CryptoException {

        return create(w,
                      new BigNum2(),
                      new BigNum2(),
                      new BigNum2(),
                      prime);
    }

    public static PrimeSieve create(BigNum2 w,
                                    BigNum2 scratch,
                                    BigNum2 scratch2,
                                    BigNum2 scratch3,
                                    BigNum2 prime)
        throws CryptoException {

        return new PrimeSieve(w,
                              scratch,
                              scratch2,
                              scratch3,
                              prime);
    }

    void sieve(BigNum2 w,
               BigNum2 scratch,
               BigNum2 scratch2,
               BigNum2 scratch3,
               BigNum2 prime)
        throws CryptoException {

        allocate(DEFAULT_SIEVE_SIZE);

        int prod, u;
        int p[] = new int[2];
        do {
            nextCandidate(p);
            prod = p[0];

            // scratch keeps prod, and findOffset reuses it as the divisor.
            scratch.setValue(prod);
            w.mod(scratch, scratch2);
            u = scratch2.intValue();
            int y = 0;

            if (u != 0) {

                if (prime != null) {
                    y = findOffset(prime, scratch, scratch3, prod, u, length() - 1);
                } else {
                    // Solves w + 2y divisible by prod. For w = 100 and prod = 3, u = 1 is odd, so
                    // y = 1 and 102 = 3 * 34. For even u, y = prod - u/2 makes 2y = 2*prod - u.
                    if ((u & 1) == 1) {
                        y = (prod - u) / 2;
                    } else {
                        y = prod - u / 2;
                    }
                }
            }

            // Steps go by prod because adding prod to y keeps the candidate divisible by prod in
            // both layouts.
            while (y < length()) {
                set(y);
                y += prod;
            }
        } while ((prod < MAX_CANDIDATE) && (prod > 0));
    }

    public void allocate(int size) {
        bits = new byte[size];
    }

    public int length() {
        return bits.length;
    }

    public boolean isSet(int i) {
        return bits[i] != 0;
    }

    public void set(int i) {
        bits[i] = 1;
    }

    // p[0] holds the current candidate, p[1] the index into the small prime table.
    static void nextCandidate(int p[]) {

        // The first 53 calls walk the table; after that, odd numbers above the last result are
        // tried by division against the whole table. An odd number up to 65521, which is below 256
        // squared, that passes division by every prime up to 251 is prime.
        if (p[1] > SMALL_PRIME_LAST_INDEX) {

            if (p[0] < MAX_CANDIDATE) {

                int next = p[0] + 2;
                do {

                    int i = 0;
                    for (; i <= SMALL_PRIME_LAST_INDEX; i++) {
                        if ((next % SMALL_PRIMES[i]) == 0) {
                            break;
                        }
                    }
                    if (i > SMALL_PRIME_LAST_INDEX) {
                        p[0] = next;
                        return;
                    }
                    next += 2;
                } while (next <= MAX_CANDIDATE);
            }
            // Past the bound the state drops to zero, and a zero prod ends the sieve loop.
            p[0] = 0;
            p[1] = 0;
        } else {

            p[0] = SMALL_PRIMES[p[1]];
            p[1]++;
        }
    }

    private static int findOffset(BigNum2 pOffset,
                                  BigNum2 prodNum,
                                  BigNum2 xOffset,
                                  int prod,
                                  int u,
                                  int sieveSize) {

        try {

            pOffset.mod(prodNum, xOffset);
            byte[] r = xOffset.toOctetString();
            int mult = 0;
            // Reads the bytes of prime mod prod, most significant first, into an int; the
            // remainder is below prod, so it fits.
            for (int i = 0; i < r.length; i++) {
                mult = (mult << 8) + (r[i] & 0x0FF);
            }
            int j = 1;
            u += mult;
            u %= prod;

            // Returns the least j from 1 up for which w + j*prime is divisible by prod, tracked as
            // u + j*mult mod prod; w = 10, prime = 7, prod = 3 give j = 2, since 24 = 3 * 8. No
            // hit within sieveSize, or a CryptoException, yields sieveSize + 1, which marks
            // nothing.
            while (u != 0 && j <= sieveSize) {
                u = (u + mult) % prod;
                j++;
            }
            return j;
        } catch (CryptoException e) {
            return sieveSize + 1;
        }
    }

    PrimeSieve(BigNum2 w,
               BigNum2 scratch,
               BigNum2 scratch2,
               BigNum2 scratch3,
               BigNum2 prime)
        throws CryptoException {

        sieve(w, scratch, scratch2, scratch3, prime);
    }

}
