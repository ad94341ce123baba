/*
 * Typed lookups in AlgInputParams that cast the stored object and throw
 * InvalidAlgorithmParameterException naming the parameter when the lookup gives null.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;

/**
 * Reads required algorithm parameters.
 */
public final class RequiredParams {

    private RequiredParams() {
    }

    /**
     * The named byte array; throws when it is missing.
     */
    public static byte[] requireBytes(AlgInputParams params, String name) {
        // A value of another type fails this cast with ClassCastException, not the parameter
        // exception.
        byte[] v = (byte[]) params.get(name);
        if (v == null) {
            throw new InvalidAlgorithmParameterException("Expected " + name + " parameter not present.");
        }
        return v;
    }

    /**
     * The named int; throws when it is missing.
     */
    public static int requireInt(AlgInputParams params, String name) {
        // Unboxing happens only after the null check, so a missing int never causes
        // NullPointerException.
        Integer v = (Integer) params.get(name);
        if (v == null) {
            throw new InvalidAlgorithmParameterException("Expected " + name + " parameter not present.");
        }
        return v.intValue();
    }
}
