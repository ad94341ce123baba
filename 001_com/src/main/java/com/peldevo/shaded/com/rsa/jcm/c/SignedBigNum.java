package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * A signed integer: a magnitude and a sign.
 */
public class SignedBigNum {

    private ie a = new ie();
    private boolean b;

    /**
     * True unless the value is negative.
     */
    public boolean E() {
        return !b;
    }

    /**
     * A copy of the magnitude.
     */
    public ie bK() {
        return (ie) a.clone();
    }

    /**
     * The magnitude itself, for changing it in place.
     */
    public ie bL() {
        return a;
    }

    /**
     * Sets the magnitude to a copy of the value.
     */
    public void c(ie magnitude) {
        a.c(magnitude);
    }

    /**
     * Sets the sign; true means negative.
     */
    public void b(boolean negative) {
        b = negative;
    }
}
