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
    public boolean isNonNegative() {
        return !b;
    }

    /**
     * A copy of the magnitude.
     */
    public ie copyMagnitude() {
        return (ie) a.clone();
    }

    /**
     * The magnitude itself, for changing it in place.
     */
    public ie getMagnitude() {
        return a;
    }

    /**
     * Sets the magnitude to a copy of the value.
     */
    public void setMagnitude(ie magnitude) {
        a.c(magnitude);
    }

    /**
     * Sets the sign; true means negative.
     */
    public void setNegative(boolean negative) {
        b = negative;
    }
}
