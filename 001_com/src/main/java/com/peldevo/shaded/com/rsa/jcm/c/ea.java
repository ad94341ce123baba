package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * A pair of floating point values, such as the cosine and sine of an angle.
 */
public class ea {

    private final u a = new u();
    private final u b = new u();

    /**
     * The first value (the cosine).
     */
    public u br() {
        return a;
    }

    /**
     * The second value (the sine).
     */
    public u bs() {
        return b;
    }
}
