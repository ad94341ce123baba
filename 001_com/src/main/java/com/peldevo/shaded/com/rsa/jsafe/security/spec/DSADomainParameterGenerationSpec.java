/*
 * Extends the JCE DSAParameterSpec, which holds p, q and g, with the values of their generation
 * (an index, a seed and a counter), each set once in the constructor.
 */
package com.peldevo.shaded.com.rsa.jsafe.security.spec;

import java.math.BigInteger;
import java.security.spec.DSAParameterSpec;

/**
 * DSA domain parameters together with the values of their generation (the seed and the
 * counter), so that the parameters can be verified or generated again.
 */
public class DSADomainParameterGenerationSpec extends DSAParameterSpec {

    /** Generation index value that came with the parameters; kept with them, null when unknown. */
    private final BigInteger index;

    private final byte[] seed;

    private final int counter;

    /**
     * @param p the prime
     * @param q the sub-prime
     * @param g the base
     * @param index the generation index value, or null
     * @param seed the seed of the generation, or null; it is copied
     * @param counter the counter of the generation
     */
    public DSADomainParameterGenerationSpec(BigInteger p, BigInteger q, BigInteger g, BigInteger index,
                                            byte[] seed, int counter) {
        super(p, q, g);
        this.index = index;
        // Copied on the way in and again in getSeedBytes, so the stored seed never shares storage
        // with a caller's array; null stays null.
        this.seed = seed == null ? null : seed.clone();
        // The counter is kept as given, with no range check.
        this.counter = counter;
    }

    /** A copy of the seed, or null when there is none. */
    public byte[] getSeedBytes() {
        return seed == null ? null : seed.clone();
    }

    public int getCounter() {
        return counter;
    }
}
