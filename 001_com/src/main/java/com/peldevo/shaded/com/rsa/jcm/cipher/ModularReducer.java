/*
 * Adds no behaviour of its own: both constructors pass the field, and an optional starting value,
 * straight to ArithmeticBase.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Prime field element reduced by plain division by the prime, used for the 384-bit field.
 */
public class ModularReducer extends ArithmeticBase {

    private static final long serialVersionUID = 1L;

    ModularReducer(BinaryField field) {
        super(field);
    }

    ModularReducer(BinaryField field, BigNum2 value) {
        super(field, value);
    }
}
