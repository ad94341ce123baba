/*
 * Wraps a password as a secret key whose key bytes are empty, keeping its own copy of the chosen
 * slice of characters and zeroing it on clear.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.PasswordKey;

import java.util.Arrays;

public class PasswordKeyImpl extends SecretKeyImpl2
    implements PasswordKey {

    private char[] password;

    public PasswordKeyImpl(CryptoContext2 context,
                           char[] cpw,
                           int offset,
                           int len) {

        super(context, new byte[0], 0, 0);
        // Copies cpw[offset, offset + len), so later changes to the caller's array do not reach
        // this key; bad bounds throw from copyOfRange.
        password = cpw == null ? null : Arrays.copyOfRange(cpw, offset, offset + len);
    }

    @Override
    public char[] getPassword() {

        return Cloner.cloneChars(password);
    }

    @Override
    public void clearSensitiveData() {

        SensitiveDataClearer.clearBytes(keyBytes);
        if (password != null) {
            Arrays.fill(password, '\0');
        }
    }

    @Override
    public Object clone() {

        PasswordKeyImpl copy = (PasswordKeyImpl) super.clone();
        copy.password = Cloner.cloneChars(password);
        return copy;
    }
}
