package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Makes the elements of a field.
 */
interface FiniteFieldElementFactory {

    /**
     * The element encoded as len bytes at offset.
     */
    FiniteFieldElement r(byte[] encoded, int offset, int len);

    /**
     * The element of the integer value.
     */
    FiniteFieldElement k(ie value);
}
