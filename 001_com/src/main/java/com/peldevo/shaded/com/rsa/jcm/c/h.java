/*
 * Passes the private value x and its PQG parameters to DhPrivateKeyImpl; the module must also be a
 * CryptoContext2, or the cast throws ClassCastException.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.jcm.cipher.CryptoContext2;
import com.peldevo.shaded.com.rsa.jcm.cipher.DhPrivateKeyImpl;

/**
 * A Diffie-Hellman private key made by the key builder.
 */
public class h extends DhPrivateKeyImpl {

    public h(kb module, byte[] x, PQGParams params) {
        super((CryptoContext2) module, x, params);
    }
}
