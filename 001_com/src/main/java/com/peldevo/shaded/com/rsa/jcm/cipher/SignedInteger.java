/*
 * Extends MutableNumber with a default constructor, an int constructor and isEqualTo, which passes
 * its argument directly to testBit.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A signed multi-precision integer, the form values of the class number computations.
 */
public class SignedInteger extends MutableNumber {

    public SignedInteger() {
        super();
    }

    public SignedInteger(int value) {
        super(value);
    }

    /**
     * Tests whether the value equals the signed int value.
     */
    public boolean isEqualTo(int value) {
        return testBit(value);
    }
}
