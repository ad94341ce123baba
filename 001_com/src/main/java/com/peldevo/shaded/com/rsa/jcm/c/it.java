/*
 * Passes the public value y and its PQG parameters to DHPublicKeyImpl; the module must also be a
 * CryptoContext2, or the cast throws ClassCastException.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.jcm.cipher.CryptoContext2;
import com.peldevo.shaded.com.rsa.jcm.cipher.DHPublicKeyImpl;

/**
 * A Diffie-Hellman public key made by the key builder.
 */
public class it extends DHPublicKeyImpl {

    public it(kb module, byte[] y, PQGParams params) {
        super((CryptoContext2) module, y, params);
    }
}
