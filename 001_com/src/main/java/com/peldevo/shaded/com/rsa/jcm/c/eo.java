/*
 * Passes the public value y and its PQG parameters to DsaPublicKeyImpl; the module must also be a
 * KeyData, or the cast throws ClassCastException.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.PQGParams;
import com.peldevo.shaded.com.rsa.jcm.cipher.DsaPublicKeyImpl;
import com.peldevo.shaded.com.rsa.jcm.cipher.KeyData;

/**
 * A DSA public key made by the key builder.
 */
public class eo extends DsaPublicKeyImpl {

    public eo(kb module, byte[] y, PQGParams params) {
        super((KeyData) module, y, params);
    }
}
