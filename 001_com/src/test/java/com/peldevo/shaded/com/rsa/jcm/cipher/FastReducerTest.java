/*
 * Loads the P-256 field from ECParamsImpl, wraps its prime in a BigNum2 and reduces it in place
 * with FastReducer. The result must be zero, since p mod p is 0.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Reduction modulo the P-256 prime.
 */
class FastReducerTest {

    @Test
    void thePrimeItselfReducesToZero() {
        CurveParams field = (CurveParams) new ECParamsImpl(new KeyData(), "P256").getCurve().getField();
        BigNum2 v = new BigNum2(field.getPrime());
        new FastReducer(field).reduce(v);
        assertTrue(v.isZero());
    }
}
