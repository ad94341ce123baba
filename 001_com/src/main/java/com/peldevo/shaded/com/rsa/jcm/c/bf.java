/*
 * Passes the private value x and its PQG parameters to DSAPrivateKeyImpl; the module must also be
 * a CryptoContext2, or the cast throws ClassCastException.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.jcm.cipher.CryptoContext2;
import com.peldevo.shaded.com.rsa.jcm.cipher.DSAPrivateKeyImpl;

/**
 * A DSA private key made by the key builder.
 */
public class bf extends DSAPrivateKeyImpl {

    public bf(kb module, byte[] x, PQGParams params) {
        super((CryptoContext2) module, x, params);
    }
}
