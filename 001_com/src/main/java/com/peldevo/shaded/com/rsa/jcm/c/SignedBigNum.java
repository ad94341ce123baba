/*
 * Stores the sign as a boolean beside a magnitude object created with the instance; the two
 * setters change them independently.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * A signed integer: a magnitude and a sign.
 */
public class SignedBigNum {

    private ie absoluteValue = new ie();
    private boolean minus;

    /**
     * True unless the value is negative.
     */
    public boolean isNonNegative() {
        return !minus;
    }

    /**
     * A copy of the magnitude.
     */
    public ie copyMagnitude() {
        return (ie) absoluteValue.clone();
    }

    /**
     * The magnitude itself, for changing it in place.
     */
    public ie getMagnitude() {
        return absoluteValue;
    }

    /**
     * Sets the magnitude to a copy of the value.
     */
    public void setMagnitude(ie magnitude) {
        // The value is passed to absoluteValue.c without reassigning the field, so an object
        // returned earlier by getMagnitude stays the one in use.
        absoluteValue.c(magnitude);
    }

    /**
     * Sets the sign; true means negative.
     */
    public void setNegative(boolean negative) {
        minus = negative;
    }
}
