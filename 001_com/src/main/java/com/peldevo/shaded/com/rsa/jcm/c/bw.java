/*
 * Passes the affine x and y coordinates and the curve parameters to ECPublicKeyImpl2; the module
 * must also be a KeyData, or the cast throws ClassCastException.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.jcm.cipher.ECPublicKeyImpl2;
import com.peldevo.shaded.com.rsa.jcm.cipher.KeyData;

/**
 * An EC public key made by the key builder from the affine coordinates of its point.
 */
public class bw extends ECPublicKeyImpl2 {

    public bw(kb module, byte[] x, byte[] y, ECParams params) {
        super((KeyData) module, x, y, params);
    }
}
