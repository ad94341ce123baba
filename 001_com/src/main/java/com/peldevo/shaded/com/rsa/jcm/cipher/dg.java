package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A finite field.
 */
interface dg {

    /**
     * The factory of the field's elements.
     */
    gm r();

    /**
     * The size of the field in bits.
     */
    int getFieldSize();
}
