/*
 * Searches discriminants upward from a seed for a binary-field curve whose order is known by
 * construction. process skips d unless it is 7 mod 8 and square free, asks solveNorm for an odd t
 * with t^2 + d s^2 = 2^(m+2), and then tests both orders 2^m + 1 - t and 2^m + 1 + t with
 * cofactors 2 and 4. Each quotient r is screened by the minimum, by trial division against
 * SmallPrimes and by a probable-prime test. solveNorm takes its starting roots from sqrtMod2k.
 * Results go back through the caller's number objects, written by set, and the discriminant is
 * returned.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.math.BigInteger;

/**
 * The complex multiplication search of curves over a binary field of 2^m elements: finds the next
 * discriminant D above the seed for which 4 * 2^m = t^2 + D s^2 with t odd, and a curve order
 * 2^m + 1 - t or 2^m + 1 + t that is a prime r (at least minOrder) times a cofactor 2 or 4. D must
 * be 7 mod 8 and square free, so that 2 splits in the field of discriminant -D.
 */
class Scrambler implements Computation {

    /**
     * Java's isProbablePrime(64) accepts a composite r with probability at most 2^-64.
     */
    private static final int PRIME_CERTAINTY = 64;

    /**
     * @param field the binary field
     * @param minOrder the least acceptable prime order
     * @param bound small primes up to this bound are divided out first
     * @param seed the last discriminant tried
     * @param trace receives the trace t of the curve found
     * @param cofactor receives the cofactor
     * @param order receives the prime order r
     * @return the discriminant found
     */
    @Override
    public int process(DomainParams2 field, BigNumber minOrder, BigNumber bound, int seed, MutableNumber trace,
                       BigNumber cofactor, BigNumber order, SecureRandom random) {
        int m = field.getFieldSize();
        BigInteger q = BigInteger.ONE.shiftLeft(m);
        // minOrder is read as an unsigned big-endian octet string, so the bound is never negative.
        BigInteger min = new BigInteger(1, minOrder.toOctetString());
        int smallBound = bound.intValue();
        // The condition d > 0 ends the loop once d wraps past Integer.MAX_VALUE, and the exception
        // below is then thrown.
        for (int d = seed + 1; d > 0; d++) {
            // (d & 7) == 7 means d mod 8 is 7; for example 7, 15 and 23 pass both tests, while 63
            // = 9 * 7 fails as not square free.
            if ((d & 7) != 7 || !isSquareFree(d)) {
                continue;
            }
            BigInteger t = solveNorm(d, m);
            if (t == null) {
                continue;
            }
            // n = 2^m + 1 - t and n = 2^m + 1 + t cover both signs of t, since solveNorm returns
            // only one of them.
            BigInteger[] orders = {q.add(BigInteger.ONE).subtract(t), q.add(BigInteger.ONE).add(t)};
            for (BigInteger n : orders) {
                // h is 2 and then 4, so when both divide n the smaller cofactor is taken first.
                for (int h = 2; h <= 4; h += 2) {
                    if (n.mod(BigInteger.valueOf(h)).signum() != 0) {
                        continue;
                    }
                    BigInteger r = n.divide(BigInteger.valueOf(h));
                    // Trial division runs first as the cheap filter, so isProbablePrime is only
                    // reached for r with no small factor up to the bound.
                    if (r.compareTo(min) >= 0 && passesTrialDivision(r, smallBound)
                        && r.isProbablePrime(PRIME_CERTAINTY)) {
                        set(cofactor, BigInteger.valueOf(h));
                        set(order, r);
                        // The trace is recomputed from the accepted n, so it is t for the first
                        // order and -t for the second; its magnitude and sign are stored
                        // separately.
                        BigInteger traceOfCurve = q.add(BigInteger.ONE).subtract(n);
                        BigNumber magnitude = new BigNumber();
                        set(magnitude, traceOfCurve.abs());
                        trace.setAbsolute(magnitude);
                        trace.setNegative(traceOfCurve.signum() < 0);
                        return d;
                    }
                }
            }
        }
        throw new CryptoException("Could not find a curve.");
    }

    /**
     * An odd t with t^2 + d s^2 = 2^(m+2), or null. Cornacchia's descent from each square root of
     * -d modulo 2^(m+2); a candidate counts only if the equation holds.
     */
    private static BigInteger solveNorm(int d, int m) {
        // fourQ is 4 * 2^m, that is 2^(m+2).
        BigInteger fourQ = BigInteger.ONE.shiftLeft(m + 2);
        BigInteger dd = BigInteger.valueOf(d);
        // -d modulo 2^(m+2) is taken as 2^(m+2) - d; since d is 7 mod 8, this is 1 mod 8, as
        // sqrtMod2k requires.
        BigInteger root = sqrtMod2k(fourQ.subtract(dd), m + 2);
        BigInteger limit = fourQ.sqrt();
        BigInteger half = fourQ.shiftRight(1);
        // A number that is 1 mod 8 has four square roots modulo 2^k (k at least 3): x, -x, x +
        // 2^(k-1) and 2^(k-1) - x, and each starts one descent.
        BigInteger[] starts = {root, fourQ.subtract(root), root.add(half).mod(fourQ), half.subtract(root).mod(fourQ)};
        for (BigInteger start : starts) {
            BigInteger a = fourQ;
            BigInteger b = start;
            // Runs Euclid's algorithm on (2^(m+2), start) and stops at the first remainder not
            // above sqrt(2^(m+2)).
            while (b.compareTo(limit) > 0) {
                BigInteger r = a.mod(b);
                a = b;
                b = r;
            }
            BigInteger rest = fourQ.subtract(b.multiply(b));
            // b is kept only if it is odd and 2^(m+2) - b^2 is a positive multiple of d whose
            // quotient is a perfect square s^2.
            if (!b.testBit(0) || rest.signum() <= 0 || rest.mod(dd).signum() != 0) {
                continue;
            }
            BigInteger s2 = rest.divide(dd);
            BigInteger s = s2.sqrt();
            if (s.multiply(s).equals(s2)) {
                return b;
            }
        }
        return null;
    }

    /**
     * A square root of a (which is 1 mod 8) modulo 2^k, by Hensel lifting.
     */
    private static BigInteger sqrtMod2k(BigInteger a, int k) {
        // Starts from x = 1, a root modulo 8. Adding 2^(i-1) changes x^2 by 2^i x + 2^(2i-2),
        // which is 2^i modulo 2^(i+1) for odd x and i at least 3, so each step fixes the next bit.
        // After the last step x^2 = a modulo 2^k.
        BigInteger x = BigInteger.ONE;
        for (int i = 3; i < k; i++) {
            BigInteger modulus = BigInteger.ONE.shiftLeft(i + 1);
            if (x.multiply(x).subtract(a).mod(modulus).signum() != 0) {
                x = x.add(BigInteger.ONE.shiftLeft(i - 1));
            }
        }
        return x.mod(BigInteger.ONE.shiftLeft(k));
    }

    /**
     * Tests p^2 for every p from 2 while p^2 <= d, composite p included; the long cast keeps p * p
     * from overflowing in the loop test.
     */
    private static boolean isSquareFree(int d) {
        for (int p = 2; (long) p * p <= d; p++) {
            if (d % (p * p) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops at the first prime above the bound, so a bound of 3000 or more tries every tabled
     * prime; r equal to a small prime is rejected too, since r mod r is 0.
     */
    private static boolean passesTrialDivision(BigInteger r, int bound) {
        for (int p : SmallPrimes.PRIMES) {
            if (p > bound) {
                break;
            }
            if (r.mod(BigInteger.valueOf(p)).signum() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * toByteArray gives two's complement; the values here are non-negative, so at most a leading
     * zero byte is added.
     */
    private static void set(BigNumber target, BigInteger value) {
        byte[] bytes = value.toByteArray();
        target.setOctetString(bytes, 0, bytes.length);
    }
}
