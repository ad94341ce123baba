/*
 * Forwards word-array addition and subtraction unchanged to MultiPrecisionMath, giving code in
 * this package one static entry point for them. The private constructor keeps the class from being
 * instantiated.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.jcm.cipher.MultiPrecisionMath;

/**
 * Word arithmetic on unsigned numbers held least significant word first.
 */
public final class WordArithmetic {

    private WordArithmetic() {
    }

    /**
     * dest = high - low; returns the borrow, 0 or -1.
     */
    public static int subtract(int[] high, int highLength, int[] low, int lowLength, int[] dest) {
        return MultiPrecisionMath.subtract(high, highLength, low, lowLength, dest);
    }

    /**
     * dest = a + b; returns the carry, 0 or 1.
     */
    public static int add(int[] a, int aLength, int[] b, int bLength, int[] dest) {
        return MultiPrecisionMath.add(a, aLength, b, bLength, dest);
    }
}
