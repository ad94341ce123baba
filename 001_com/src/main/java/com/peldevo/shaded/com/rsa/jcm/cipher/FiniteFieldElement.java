package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * An element of a finite field.
 */
interface FiniteFieldElement {

    /**
     * True when the element is a reduced element of its field.
     */
    boolean isValid();
}
