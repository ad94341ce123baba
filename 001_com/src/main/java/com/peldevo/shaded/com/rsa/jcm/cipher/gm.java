package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Makes the elements of a field.
 */
interface gm {

    /**
     * The element encoded as len bytes at offset.
     */
    jd r(byte[] encoded, int offset, int len);

    /**
     * The element of the integer value.
     */
    jd k(ie value);
}
