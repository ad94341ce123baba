/*
 * Computes the RSA private operation with BigInteger, reading each ie through its octet string and
 * writing the answer back into the caller's ie. The blinding modulus, blinding exponent and
 * on-switch are kept between calls and set by the two a setters. For three primes, the two-prime
 * result is combined with the third residue in a second recombination step.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.JCMCloneable;
import com.peldevo.shaded.com.rsa.crypto.SensitiveData;

import java.math.BigInteger;

/**
 * The RSA private operation with the Chinese remainder theorem (RFC 8017, section 5.1.2), with
 * optional blinding of the input by a random r^e (r^-1 applied to the result).
 */
public class hq implements JCMCloneable, SensitiveData {

    private static final long serialVersionUID = 1L;

    /** Modulus and public exponent for blinding; null until set. */
    private ie a;
    private ie b;
    /** Nonzero when blinding is on. */
    private int c;

    /**
     * Sets the modulus and public exponent used for blinding.
     */
    public void a(ie modulus, ie publicExponent) {
        a = modulus;
        b = publicExponent;
    }

    /**
     * Turns blinding on (nonzero) or off (zero).
     */
    public void a(int blinding) {
        c = blinding;
    }

    /**
     * out = in^d mod n from the CRT components. k is n, p, q, dP, dQ, qInv for two primes, and n,
     * p, q, r, dP, dQ, dR, qInv, tR for three (primeCount 3).
     */
    public void a(ie in, int primeCount, ie[] k, ie out) {
        BigInteger n = g(k[0]);
        BigInteger input = g(in);
        BigInteger blind = null;
        // Blinding is skipped silently if either blinding value is null, even when it is switched
        // on.
        if (c != 0 && a != null && b != null) {
            java.security.SecureRandom rng = new java.security.SecureRandom();
            BigInteger r;
            do {
                // Draws r below n and retries on zero or on a value sharing a factor with n,
                // because only an invertible r can be removed afterwards.
                r = new BigInteger(n.bitLength(), rng).mod(n);
            } while (r.signum() == 0 || !r.gcd(n).equals(BigInteger.ONE));
            blind = r.modInverse(n);
            // Because (x*r^e)^d is x^d*r mod n, multiplying by the inverse in blind at the end
            // leaves x^d.
            input = input.multiply(r.modPow(g(b), n)).mod(n);
        }
        BigInteger p = g(k[1]);
        BigInteger q = g(k[2]);
        // Index layout: for two primes, k[3], k[4] and k[5] are dP, dQ and qInv. For three primes
        // r sits at k[3], so dP and dQ are k[4] and k[5] and qInv is k[7].
        int i = primeCount == 3 ? 4 : 3;
        BigInteger dP = g(k[i]);
        BigInteger dQ = g(k[i + 1]);
        BigInteger qInv = g(k[primeCount == 3 ? i + 3 : i + 2]);
        BigInteger m1 = input.mod(p).modPow(dP, p);
        BigInteger m2 = input.mod(q).modPow(dQ, q);
        // mod, not remainder, keeps h non-negative when m2 > m1. Example with p=5, q=3, qInv=2 and
        // residues m1=2, m2=1: h=(2-1)*2 mod 5=2, and m=1+3*2=7.
        BigInteger h = m1.subtract(m2).multiply(qInv).mod(p);
        BigInteger m = m2.add(q.multiply(h));
        if (primeCount == 3) {
            BigInteger r = g(k[3]);
            BigInteger dR = g(k[6]);
            BigInteger tR = g(k[8]);
            BigInteger m3 = input.mod(r).modPow(dR, r);
            // Same step again with modulus p*q: tR lifts m from mod pq to mod pqr.
            h = m3.subtract(m).multiply(tR).mod(r);
            m = m.add(p.multiply(q).multiply(h));
        }
        if (blind != null) {
            m = m.multiply(blind).mod(n);
        }
        // h drops the sign byte BigInteger adds, so out receives the minimal big-endian bytes of
        // m.
        byte[] bytes = h(m);
        out.y(bytes, 0, bytes.length);
    }

    private static BigInteger g(ie v) {
        return new BigInteger(1, v.toOctetString());
    }

    private static byte[] h(BigInteger v) {
        byte[] bytes = v.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] t = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, t, 0, t.length);
            return t;
        }
        return bytes;
    }

    /**
     * Forgets the blinding values; the blinding setting stays.
     */
    @Override
    public void clearSensitiveData() {
        a = null;
        b = null;
    }

    @Override
    public Object clone() {
        try {
            // Shallow copy: the clone shares the blinding ie objects with this one.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new CryptoException("Object.clone() unexpectedly threw CloneNotSupportedException.", e);
        }
    }
}
