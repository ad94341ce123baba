/*
 * Passes the key bytes, their offset and length and the algorithm label to SecretKeyImpl2; the
 * module must also be a CryptoContext, or the cast throws ClassCastException.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.jcm.cipher.CryptoContext;
import com.peldevo.shaded.com.rsa.jcm.cipher.SecretKeyImpl2;

/**
 * A secret key made by the key builder, labelled with the algorithm it is for.
 */
public class df extends SecretKeyImpl2 {

    public df(kb module, byte[] data, int offset, int length, String alg) {
        super((CryptoContext) module, data, offset, length, alg);
    }
}
