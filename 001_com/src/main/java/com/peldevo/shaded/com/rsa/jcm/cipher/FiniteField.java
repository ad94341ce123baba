package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A finite field.
 */
interface FiniteField {

    /**
     * The factory of the field's elements.
     */
    FiniteFieldElementFactory getElementFactory();

    /**
     * The size of the field in bits.
     */
    int getFieldSize();
}
