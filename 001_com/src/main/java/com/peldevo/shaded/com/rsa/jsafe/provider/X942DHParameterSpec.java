/*
 * Extends the JCE DHParameterSpec with the X9.42 values q, j, seed and pGenCounter; p and g stay
 * in the superclass, and the extra values are set once in the constructor and read back through
 * getters.
 */
package com.peldevo.shaded.com.rsa.jsafe.provider;

import java.math.BigInteger;

import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman domain parameters as defined by ANSI X9.42: besides the prime {@code p} and
 * base {@code g}, the subgroup order {@code q}, the cofactor {@code j} and, when the parameters
 * were generated verifiably, the seed and the counter of the prime generation.
 */
public class X942DHParameterSpec extends DHParameterSpec {

    private final BigInteger q;
    private final BigInteger j;
    private final byte[] seed;
    private final BigInteger pGenCounter;

    /**
     * @param p the prime
     * @param g the base
     * @param q the subgroup order
     * @param j the cofactor, or {@code null}
     * @param seed the generation seed, or {@code null}
     * @param pGenCounter the generation counter, or {@code null}
     */
    public X942DHParameterSpec(BigInteger p, BigInteger g, BigInteger q, BigInteger j, byte[] seed,
                               BigInteger pGenCounter) {
        super(p, g);
        // q, j and pGenCounter are stored as given, with no null or range check; BigInteger is
        // immutable, so sharing these values is harmless.
        this.q = q;
        this.j = j;
        // The seed is cloned on the way in and again in getSeed, so later changes to the caller's
        // array or to a returned array never reach the spec; a null seed stays null.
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
