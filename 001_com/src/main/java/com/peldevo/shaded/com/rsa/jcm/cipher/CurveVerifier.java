/*
 * Decides whether a generated curve is good enough for a requested security strength in bits.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Checks generated curve parameters against a security strength.
 */
interface CurveVerifier {

    /**
     * Returns true if the curve is acceptable for the given security strength in bits.
     */
    boolean accept(int size, Curve curve, SecureRandom random);

    /**
     * Gives exactly the answer of accept.
     */
    default boolean verify(int size, Curve curve, SecureRandom random) {
        return accept(size, curve, random);
    }
}
