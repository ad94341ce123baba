/*
 * Builds a secret key from a slice of data, with an empty algorithm name.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * A secret key made by the short-named algorithm classes.
 */
public class df extends SecretKeyImpl2 {

    public df(kb module, byte[] data, int offset, int length) {
        super((CryptoContext) module, data, offset, length);
    }
}
