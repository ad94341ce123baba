package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * A pair of floating point values, such as the cosine and sine of an angle.
 */
public class CosSinPair {

    private final BigFloat a = new BigFloat();
    private final BigFloat b = new BigFloat();

    /**
     * The first value (the cosine).
     */
    public BigFloat cos() {
        return a;
    }

    /**
     * The second value (the sine).
     */
    public BigFloat sin() {
        return b;
    }
}
