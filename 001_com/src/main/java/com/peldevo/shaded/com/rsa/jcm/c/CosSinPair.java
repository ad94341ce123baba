/*
 * Holds two BigFloat objects, created once per instance in the field initializers. The accessors
 * return those objects themselves, not copies.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * A pair of floating point values, such as the cosine and sine of an angle.
 */
public class CosSinPair {

    private final BigFloat cosine = new BigFloat();
    private final BigFloat sine = new BigFloat();

    /**
     * The first value (the cosine).
     */
    public BigFloat cos() {
        return cosine;
    }

    /**
     * The second value (the sine).
     */
    public BigFloat sin() {
        return sine;
    }
}
