/*
 * Extends the JCE DHPrivateKeySpec, which keeps x, p and g, with the X9.42 values q, j, seed and
 * pGenCounter, all fixed at construction and read back through getters.
 */
package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.math.BigInteger;

import javax.crypto.spec.DHPrivateKeySpec;

/**
 * A Diffie-Hellman private key with its ANSI X9.42 domain parameters: besides
 * {@code p} and {@code g}, the subgroup order {@code q}, the cofactor {@code j}, and the seed and
 * counter of the prime generation.
 */
public class X942DHPrivateKeySpec extends DHPrivateKeySpec {

    private final BigInteger q;
    private final BigInteger j;
    private final byte[] seed;
    private final BigInteger pGenCounter;

    /**
     * @param x the private value
     * @param p the prime
     * @param g the base
     * @param q the subgroup order
     * @param j the cofactor, or {@code null}
     * @param seed the generation seed, or {@code null}
     * @param pGenCounter the generation counter, or {@code null}
     */
    public X942DHPrivateKeySpec(BigInteger x, BigInteger p, BigInteger g, BigInteger q, BigInteger j,
                               byte[] seed, BigInteger pGenCounter) {
        super(x, p, g);
        // q, j and pGenCounter are stored as given and unchecked; BigInteger is immutable, so no
        // copy is needed.
        this.q = q;
        this.j = j;
        // The seed is copied here and again in getSeed, so neither the caller's array nor a
        // returned one shares storage with the spec; a null seed stays null rather than becoming
        // an empty array.
        this.seed = seed == null ? null : seed.clone();
        this.pGenCounter = pGenCounter;
    }

    /** @return the subgroup order */
    public BigInteger getQ() {
        return q;
    }

    /** @return the cofactor, or {@code null} */
    public BigInteger getJ() {
        return j;
    }

    /** @return a copy of the generation seed, or {@code null} */
    public byte[] getSeed() {
        return seed == null ? null : seed.clone();
    }

    /** @return the generation counter, or {@code null} */
    public BigInteger getPGenCounter() {
        return pGenCounter;
    }
}
