/*
 * Adds no state or behavior of its own; both constructors hand the field, and the optional BigNum2
 * value, straight to ArithmeticBase.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * An element of a prime field whose prime has a special form; subclasses reduce with it.
 */
public abstract class BaseElement extends ArithmeticBase {

    BaseElement(BinaryField field) {
        super(field);
    }

    BaseElement(BinaryField field, BigNum2 value) {
        super(field, value);
    }
}
