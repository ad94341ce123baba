/*
 * Passes the password characters, offset and length straight to PasswordKeyImpl; the module must
 * also be a CryptoContext2, or the cast throws ClassCastException.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.jcm.cipher.CryptoContext2;
import com.peldevo.shaded.com.rsa.jcm.cipher.PasswordKeyImpl;

/**
 * A password key made by the key builder.
 */
public class ap extends PasswordKeyImpl {

    public ap(kb module, char[] password, int offset, int length) {
        super((CryptoContext2) module, password, offset, length);
    }
}
