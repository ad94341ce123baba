package com.peldevo.shaded.com.rsa.jcm.c;

/**
 * A prime field domain.
 */
public interface PrimeFieldDomain {

    /**
     * The prime modulus of the field.
     */
    ie getPrime();
}
