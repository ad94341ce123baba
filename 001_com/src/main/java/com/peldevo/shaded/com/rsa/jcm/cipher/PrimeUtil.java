/*
 * Decides whether a number is probably prime. Callers run trial division first and Miller-Rabin
 * only after it passes. primalityTest also reports a factor when a random base exposes one, and
 * the Lucas path checks U_(c+1) of a Lucas sequence. The arithmetic runs on BigInteger copies
 * taken with toBigInteger. In the Miller-Rabin and Lucas paths, the caller's BigNumber scratch
 * values are only written, with the last base, square or sequence term, and are never read back.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.math.BigInteger;

/**
 * Primality tests of FIPS 186-4 appendix C.3: trial division by the small primes, Miller-Rabin
 * with random bases, the enhanced Miller-Rabin test that tells composites apart, and the strong
 * Lucas test. The BigNumber arguments after the candidate are scratch space; they are left
 * holding intermediate values.
 */
final class PrimeUtil {

    /** Result of {@link #primalityTest}: no witness of compositeness was found. */
    static final int PROBABLY_PRIME = 0;
    /** Result of {@link #primalityTest}: composite, and a factor was found. */
    static final int COMPOSITE_WITH_FACTOR = 1;
    /** Result of {@link #primalityTest}: composite and not a power of a prime. */
    static final int COMPOSITE_NOT_PRIME_POWER = 2;

    private static final BigInteger TWO = BigInteger.valueOf(2);

    private PrimeUtil() {
    }

    /**
     * Returns the number of Miller-Rabin rounds for testing a modulus of the given size.
     */
    static int iterationCount(int modulusBits) {
        // Larger moduli get fewer rounds: 3072 bits and up gets 4, 1536 to 3071 bits gets 5 (so
        // 2048 returns 5), and anything below 1536 gets 7.
        if (modulusBits >= 3072) {
            return 4;
        }
        if (modulusBits >= 1536) {
            return 5;
        }
        return 7;
    }

    /**
     * Returns false if a prime of the small-prime table other than p itself divides p. v and w
     * are scratch.
     */
    static boolean passesTrialDivision(BigNumber p, BigNumber v, BigNumber w) {
        for (int i = 0; i < SmallPrimes.PRIMES.length; i++) {
            v.setValue(SmallPrimes.PRIMES[i]);
            // Once a table prime reaches p, no smaller divisor is left to try. p passes only if it
            // is that prime itself, so a p below the current table prime, such as 1, fails.
            if (p.compare(v) <= 0) {
                return p.compare(v) == 0;
            }
            // w receives p mod v, and a zero remainder means v is a proper divisor; for example,
            // 15 mod 3 = 0 rejects 15.
            p.mod(v, w);
            if (w.isZero()) {
                return false;
            }
        }
        // True only means no table prime divides p; p may still be composite with larger factors
        // only.
        return true;
    }

    /**
     * Miller-Rabin with rounds random bases. Returns true if p is probably prime.
     */
    static boolean passesMillerRabin(BigNumber p, BigNumber v, BigNumber w, BigNumber u,
                                     SecureRandom random, int rounds) {
        BigInteger n = p.toBigInteger();
        // Handles n ≤ 3 directly, accepting only 2 and 3. For these values randomBase would get a
        // non-positive range, and BigInteger.mod throws on that.
        if (n.compareTo(BigInteger.valueOf(3)) <= 0) {
            return n.compareTo(BigInteger.ONE) > 0;
        }
        if (!n.testBit(0)) {
            return false;
        }
        // Writes n - 1 = 2^a * m with m odd. For n = 13, 12 = 2^2 * 3, so a = 2 and m = 3.
        BigInteger nMinus1 = n.subtract(BigInteger.ONE);
        int a = nMinus1.getLowestSetBit();
        BigInteger m = nMinus1.shiftRight(a);
        for (int round = 0; round < rounds; round++) {
            BigInteger b = randomBase(n, random);
            v.setBigInteger(b);
            // z = b^m mod n, and a value of 1 or n - 1 passes the round at once. For n = 13 and b
            // = 2, z = 8; one squaring gives 64 mod 13 = 12 = n - 1, so the round passes.
            BigInteger z = b.modPow(m, n);
            if (z.equals(BigInteger.ONE) || z.equals(nMinus1)) {
                continue;
            }
            boolean composite = true;
            // Runs at most a - 1 squarings. Hitting 1 before n - 1, or running out of squarings
            // without n - 1, leaves composite set to true.
            for (int j = 1; j < a; j++) {
                z = z.multiply(z).mod(n);
                if (z.equals(nMinus1)) {
                    composite = false;
                    break;
                }
                if (z.equals(BigInteger.ONE)) {
                    break;
                }
            }
            // Only records the last z in the caller's buffer; the decision uses the BigInteger
            // values alone.
            w.setBigInteger(z);
            if (composite) {
                return false;
            }
        }
        u.setValue(0);
        return true;
    }

    /**
     * Enhanced Miller-Rabin (FIPS 186-4 C.3.2). Returns {@link #PROBABLY_PRIME},
     * {@link #COMPOSITE_WITH_FACTOR} (the factor is left in result) or
     * {@link #COMPOSITE_NOT_PRIME_POWER}.
     */
    static int primalityTest(BigNumber w, BigNumber result, BigNumber scratch1, BigNumber scratch2,
                             SecureRandom random, int iterations) {
        BigInteger n = w.toBigInteger();
        // Unlike passesMillerRabin, there is no guard for small n. n must be at least 4, or
        // randomBase gets a non-positive range and BigInteger.mod throws.
        BigInteger nMinus1 = n.subtract(BigInteger.ONE);
        int a = nMinus1.getLowestSetBit();
        BigInteger m = nMinus1.shiftRight(a);
        for (int i = 0; i < iterations; i++) {
            BigInteger b = randomBase(n, random);
            scratch1.setBigInteger(b);
            // A base that shares a factor with n gives that factor directly as the gcd.
            BigInteger g = b.gcd(n);
            if (!g.equals(BigInteger.ONE)) {
                result.setBigInteger(g);
                return COMPOSITE_WITH_FACTOR;
            }
            BigInteger z = b.modPow(m, n);
            if (z.equals(BigInteger.ONE) || z.equals(nMinus1)) {
                continue;
            }
            // x follows one squaring behind z, so when z becomes 1, x is the square root it came
            // from. n - 1 would already have passed the round, and 1 would have stopped it
            // earlier, so that x is a root of 1 other than ±1.
            BigInteger x = z;
            boolean passed = false;
            for (int j = 1; j < a; j++) {
                x = z;
                z = z.multiply(z).mod(n);
                if (z.equals(nMinus1)) {
                    passed = true;
                    break;
                }
                if (z.equals(BigInteger.ONE)) {
                    break;
                }
            }
            if (passed) {
                continue;
            }
            // Reaching here with z ≠ 1 means no 1 was hit (a = 1, or all squarings were used). One
            // more squaring completes b^(n-1) mod n, with x as its root. For n = 15 and b = 2: a =
            // 1 and m = 7, z = 128 mod 15 = 8, no loop runs, and the squaring gives 64 mod 15 = 4.
            if (!z.equals(BigInteger.ONE)) {
                x = z;
                z = x.multiply(x).mod(n);
            }
            scratch2.setBigInteger(z);
            // If b^(n-1) ≡ 1 with a root x ≠ ±1, then x - 1 shares a proper factor with n. A value
            // other than 1, like the 4 for n = 15, fails Fermat and falls through to
            // COMPOSITE_NOT_PRIME_POWER, as does a gcd of 1 or n.
            if (z.equals(BigInteger.ONE)) {
                g = x.subtract(BigInteger.ONE).gcd(n);
                if (!g.equals(BigInteger.ONE) && !g.equals(n)) {
                    result.setBigInteger(g);
                    return COMPOSITE_WITH_FACTOR;
                }
            }
            result.setValue(0);
            return COMPOSITE_NOT_PRIME_POWER;
        }
        // Every round passed or continued, so no witness of compositeness was found.
        result.setValue(0);
        return PROBABLY_PRIME;
    }

    /**
     * The strong Lucas probable prime test (FIPS 186-4 C.3.3). Returns true if p is probably
     * prime. v, w and u are scratch.
     */
    static boolean passesLucasTest(BigNumber p, BigNumber v, BigNumber w, BigNumber u) {
        return lucas(p.toBigInteger(), v, w, u);
    }

    static boolean passesLucasTestWithScratch(BigNumber p, BigNumber v, BigNumber w, BigNumber u,
                                              BigNumber x, BigNumber y) {
        // x and y are only zeroed; the test itself is the same as passesLucasTest.
        x.setValue(0);
        y.setValue(0);
        return lucas(p.toBigInteger(), v, w, u);
    }

    /**
     * Miller-Rabin with rounds random bases.
     */
    static boolean isProbablePrime(BigNumber p, SecureRandom random, int rounds) {
        BigNumber v = new BigNumber();
        BigNumber w = new BigNumber();
        BigNumber u = new BigNumber();
        // && runs Miller-Rabin only after trial division passes. The finally block wipes the
        // scratch values whether the test returns or throws.
        try {
            return passesTrialDivision(p, v, w) && passesMillerRabin(p, v, w, u, random, rounds);
        } finally {
            v.clearSensitiveData();
            w.clearSensitiveData();
            u.clearSensitiveData();
        }
    }

    static boolean isProbablePrime(int rounds, BigNumber p, SecureRandom random, BigNumber v,
                                   BigNumber w, BigNumber u) {
        // Scratch here is owned by the caller: nothing is wiped, so clearing v, w and u is up to
        // the caller.
        return passesTrialDivision(p, v, w) && passesMillerRabin(p, v, w, u, random, rounds);
    }

    /**
     * Returns a random base in [2, n - 2].
     */
    private static BigInteger randomBase(BigInteger n, SecureRandom random) {
        BigInteger range = n.subtract(BigInteger.valueOf(3));
        // The buffer has eight bytes more than n needs, so reducing mod n - 3 skews the
        // distribution by at most about 2^-64. (random mod (n - 3)) + 2 then lands in 2 to n - 2.
        byte[] bytes = new byte[(n.bitLength() + 7) / 8 + 8];
        random.nextBytes(bytes);
        BigInteger b = new BigInteger(1, bytes).mod(range).add(TWO);
        // The raw random bytes are wiped once the base has been built.
        Zeroizer.wipeBytes(bytes);
        return b;
    }

    private static boolean lucas(BigInteger c, BigNumber v, BigNumber w, BigNumber u) {
        // Among values ≤ 2 only 2 is prime; 0, 1 and negative values fail.
        if (c.compareTo(TWO) <= 0) {
            return c.equals(TWO);
        }
        if (!c.testBit(0)) {
            return false;
        }
        // A perfect square has no D with Jacobi symbol -1.
        BigInteger root = c.sqrt();
        if (root.multiply(root).equals(c)) {
            return false;
        }
        // D is the first of 5, -7, 9, -11, ... with Jacobi symbol (D/c) = -1.
        long d = 5;
        while (true) {
            int j = jacobi(BigInteger.valueOf(d), c);
            if (j == -1) {
                break;
            }
            // j = 0 means gcd(|d|, c) > 1, which is a proper factor of c unless |d| equals c
            // itself; in that case the search goes on.
            if (j == 0 && BigInteger.valueOf(Math.abs(d)).compareTo(c) != 0) {
                return false;
            }
            // Steps 5, -7, 9, -11: the magnitude grows by 2 and the sign flips each time. For c =
            // 7, (5/7) = -1 at once, so D = 5.
            d = d > 0 ? -(d + 2) : -(d - 2);
        }
        BigInteger dd = BigInteger.valueOf(d);
        BigInteger k = c.add(BigInteger.ONE);
        // c is odd here, so 2 has an inverse mod c, and halving becomes multiplication by inv2.
        BigInteger inv2 = TWO.modInverse(c);
        BigInteger uu = BigInteger.ONE;
        BigInteger vv = BigInteger.ONE;
        // A left-to-right ladder over the bits of c + 1 below the top bit, starting from U_1 = V_1
        // = 1. Each step doubles the index, with U_2k = U_k V_k and V_2k = (V_k^2 + D U_k^2) / 2.
        // A set bit then adds one, with U = (U + V) / 2 and V = (V + D U) / 2. At the end uu is
        // U_(c+1) mod c.
        for (int i = k.bitLength() - 2; i >= 0; i--) {
            BigInteger ut = uu.multiply(vv).mod(c);
            BigInteger vt = vv.multiply(vv).add(dd.multiply(uu).multiply(uu)).multiply(inv2).mod(c);
            if (k.testBit(i)) {
                uu = ut.add(vt).multiply(inv2).mod(c);
                vv = vt.add(dd.multiply(ut)).multiply(inv2).mod(c);
            } else {
                uu = ut;
                vv = vt;
            }
        }
        // The buffers receive V_(c+1), D mod c and U_(c+1). Only uu decides the result: true when
        // U_(c+1) ≡ 0 mod c.
        v.setBigInteger(vv.mod(c));
        w.setBigInteger(dd.mod(c));
        u.setBigInteger(uu.mod(c));
        return uu.mod(c).signum() == 0;
    }

    /**
     * Returns the Jacobi symbol (a/n) for odd positive n.
     */
    private static int jacobi(BigInteger a, BigInteger n) {
        // a is reduced first, so a negative D such as -7 enters as its non-negative residue.
        a = a.mod(n);
        int result = 1;
        while (a.signum() != 0) {
            // Each factor 2 removed from a flips the sign when n ≡ 3 or 5 mod 8, which are the n
            // with (2/n) = -1.
            while (!a.testBit(0)) {
                a = a.shiftRight(1);
                int r = n.mod(BigInteger.valueOf(8)).intValue();
                if (r == 3 || r == 5) {
                    result = -result;
                }
            }
            // Reciprocity step: swapping flips the sign only when both values are 3 mod 4. Trace
            // of (5/7): swap to (7/5) with no flip; 7 mod 5 = 2; removing the 2 flips the sign
            // because 5 ≡ 5 mod 8; that leaves (1/5), so the result is -1.
            BigInteger t = a;
            a = n;
            n = t;
            if (a.mod(BigInteger.valueOf(4)).intValue() == 3 && n.mod(BigInteger.valueOf(4)).intValue() == 3) {
                result = -result;
            }
            a = a.mod(n);
        }
        // The loop ends at a = 0 with n holding the gcd of the inputs. Anything but 1 means they
        // share a factor, so the symbol is 0.
        return n.equals(BigInteger.ONE) ? result : 0;
    }
}
