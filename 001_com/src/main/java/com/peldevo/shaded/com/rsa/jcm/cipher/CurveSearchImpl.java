/*
 * Runs a complex multiplication search over a prime field. It walks discriminants upward from the
 * seed and skips those that are not square free or for which -d is not a square mod p. For the
 * rest it solves the norm equation with Cornacchia's method and tests the two candidate orders.
 * The first order that splits as a small cofactor times a large probable prime fixes the result.
 * That result is written into the mutable cofactor, order and form arguments, and the discriminant
 * is returned.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.math.BigInteger;

/**
 * Searches the complex multiplication discriminants for a curve over a prime field p: the first
 * square free D above the seed for which p = t^2 + D s^2 (form 1) or, for D = 3 mod 4,
 * 4p = t^2 + D s^2 (form 4), and a curve order p + 1 - t or p + 1 + t (t doubled in form 1) that
 * is a prime r (at least minOrder) times a cofactor of 1 to 4.
 */
class CurveSearchImpl implements Computation {

    /**
     * Certainty passed to isProbablePrime: a composite slips through with probability at most
     * 2^-64.
     */
    private static final int PRIME_CERTAINTY = 64;
    private static final int MAX_DISCRIMINANT = 100000;
    private static final int MAX_COFACTOR = 4;

    /**
     * @param field the prime field
     * @param minOrder the least acceptable prime order
     * @param bound small primes up to this bound are divided out first
     * @param seed the last discriminant tried
     * @param form receives the form of the norm equation, 1 or 4
     * @param cofactor receives the cofactor
     * @param order receives the prime order r
     * @return the discriminant found
     */
    @Override
    public int process(DomainParams2 field, BigNumber minOrder, BigNumber bound, int seed, MutableNumber form,
                       BigNumber cofactor, BigNumber order, SecureRandom random) {
        // The field must be a CurveParams; any other DomainParams2 fails this cast.
        BigInteger p = ((CurveParams) field).getPrime().toBigInteger();
        BigInteger min = minOrder.toBigInteger();
        int smallBound = bound.intValue();
        for (int d = seed + 1; d <= MAX_DISCRIMINANT; d++) {
            if (!isSquareFree(d)) {
                continue;
            }
            BigInteger dd = BigInteger.valueOf(d);
            // This is -d mod p. If d is a multiple of p this value is p itself, whose power below
            // is 0, so that d is skipped.
            BigInteger minusD = p.subtract(dd.mod(p));
            // Euler's criterion: -d is a nonzero square mod p exactly when (-d)^((p-1)/2) = 1, and
            // p >> 1 equals (p-1)/2 for odd p.
            if (minusD.modPow(p.shiftRight(1), p).compareTo(BigInteger.ONE) != 0) {
                continue;
            }
            BigInteger root = sqrtMod(minusD, p);
            // Discriminants congruent to 3 mod 4 use 4p = t^2 + d s^2; all others use p = t^2 + d
            // s^2.
            int normForm = (d & 3) == 3 ? 4 : 1;
            BigInteger t = normForm == 4 ? solve4(p, dd, root) : solve1(p, dd, root);
            if (t == null) {
                continue;
            }
            // In form 1, 4p = (2t)^2 + 4d s^2, so the trace is 2t.
            BigInteger trace = normForm == 4 ? t : t.shiftLeft(1);
            BigInteger[] orders = {p.add(BigInteger.ONE).subtract(trace), p.add(BigInteger.ONE).add(trace)};
            // Smaller cofactors are tried first, and for each cofactor the order p + 1 - trace
            // comes before p + 1 + trace. For p = 13 and d = 1: t = 3, trace 6, orders 8 and 20.
            // No cofactor below 4 yields a prime, and h = 4 gives r = 2, so the result is cofactor
            // 4 and order 2 when minOrder allows it.
            for (int h = 1; h <= MAX_COFACTOR; h++) {
                for (BigInteger n : orders) {
                    if (n.mod(BigInteger.valueOf(h)).signum() != 0) {
                        continue;
                    }
                    BigInteger r = n.divide(BigInteger.valueOf(h));
                    if (r.compareTo(min) >= 0 && passesTrialDivision(r, smallBound)
                            && r.isProbablePrime(PRIME_CERTAINTY)) {
                        cofactor.setValue(h);
                        order.setBigInteger(r);
                        form.setValue(normForm);
                        return d;
                    }
                }
            }
        }
        throw new CryptoException("Could not find a curve.");
    }

    /**
     * Cornacchia: t with t^2 + d s^2 = p, or null.
     */
    private static BigInteger solve1(BigInteger p, BigInteger d, BigInteger root) {
        BigInteger a = p;
        // Cornacchia starts from the square root that lies above p/2. For p = 13 and root 5 it
        // uses 8. The remainders 8, 5, 3 stop at 3, which is floor(sqrt(13)), and 13 - 9 = 4 = 1 *
        // 2^2 confirms t = 3.
        BigInteger b = root.compareTo(p.shiftRight(1)) > 0 ? root : p.subtract(root);
        BigInteger limit = p.sqrt();
        while (b.compareTo(limit) > 0) {
            BigInteger r = a.mod(b);
            a = b;
            b = r;
        }
        return checkNorm(p, d, b);
    }

    /**
     * Modified Cornacchia: t with t^2 + d s^2 = 4p, or null.
     */
    private static BigInteger solve4(BigInteger p, BigInteger d, BigInteger root) {
        BigInteger b = root;
        // The starting root is given the parity of d, as the modified method requires.
        if (b.testBit(0) != d.testBit(0)) {
            b = p.subtract(b);
        }
        BigInteger a = p.shiftLeft(1);
        BigInteger limit = p.shiftLeft(2).sqrt();
        while (b.compareTo(limit) > 0) {
            BigInteger r = a.mod(b);
            a = b;
            b = r;
        }
        return checkNorm(p.shiftLeft(2), d, b);
    }

    private static BigInteger checkNorm(BigInteger norm, BigInteger d, BigInteger t) {
        BigInteger rest = norm.subtract(t.multiply(t));
        // s must be a positive integer, so a remainder that is not positive or not divisible by d
        // rules the pair out.
        if (rest.signum() <= 0 || rest.mod(d).signum() != 0) {
            return null;
        }
        BigInteger s2 = rest.divide(d);
        BigInteger s = s2.sqrt();
        return s.multiply(s).equals(s2) ? t : null;
    }

    private static BigInteger sqrtMod(BigInteger a, BigInteger p) {
        BigNumber value = new BigNumber();
        value.setBigInteger(a);
        BigNumber prime = new BigNumber();
        prime.setBigInteger(p);
        BigNumber root = new BigNumber();
        value.modSqrt(prime, root);
        return root.toBigInteger();
    }

    private static boolean isSquareFree(int d) {
        // The long product keeps the loop test from overflowing. q never exceeds the square root
        // of d, so q * q below fits in an int. 12 fails at q = 2; 1 passes without a single pass
        // of the loop.
        for (int q = 2; (long) q * q <= d; q++) {
            if (d % (q * q) == 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean passesTrialDivision(BigInteger r, int bound) {
        // The loop stops at the first prime above bound, so SmallPrimes.PRIMES is read as
        // ascending. An r equal to a listed prime still passes.
        for (int q : SmallPrimes.PRIMES) {
            if (q > bound) {
                break;
            }
            if (r.mod(BigInteger.valueOf(q)).signum() == 0 && !r.equals(BigInteger.valueOf(q))) {
                return false;
            }
        }
        return true;
    }
}
