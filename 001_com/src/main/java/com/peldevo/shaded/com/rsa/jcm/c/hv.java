/*
 * Passes the private value d and the curve parameters to ECPrivateKeyImpl2; the module must also
 * be a KeyData, or the cast throws ClassCastException.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.jcm.cipher.ECPrivateKeyImpl2;
import com.peldevo.shaded.com.rsa.jcm.cipher.KeyData;

/**
 * An EC private key made by the key builder.
 */
public class hv extends ECPrivateKeyImpl2 {

    public hv(kb module, byte[] d, ECParams params) {
        super((KeyData) module, d, params);
    }
}
