package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Makes the elements of a field.
 */
interface FiniteFieldElementFactory {

    /**
     * The element encoded as len bytes at offset.
     */
    FiniteFieldElement fromBytes(byte[] encoded, int offset, int len);

    /**
     * The element of the integer value.
     */
    FiniteFieldElement fromInteger(ie value);
}
