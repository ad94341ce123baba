/*
 * JCE PBEKey view of a password-based key. It wraps a library key and also keeps the password key,
 * salt, iteration count, key length and an algorithm name of its own. The key factories read these
 * values back to rebuild a PBEKeySpec.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import com.peldevo.shaded.com.rsa.crypto.PasswordKey;

import javax.crypto.interfaces.PBEKey;

public final class ScryptSecretKey
extends NativeSecretKey
implements PBEKey {
    private final int iterationCount;
    private final int keyLength;
    private final byte[] salt;
    /**
     * Reported instead of the wrapped key's own algorithm name.
     */
    private final String algorithm;
    private final PasswordKey passwordKey;

    public ScryptSecretKey(com.peldevo.shaded.com.rsa.crypto.SecretKey key, PasswordKey passwordKey, byte[] salt, int iterationCount, int keyLength, String algorithm) {
        super(key);
        this.passwordKey = passwordKey;
        this.salt = salt;
        this.iterationCount = iterationCount;
        this.keyLength = keyLength;
        this.algorithm = algorithm;
    }

    public int getKeyLength() {
        return this.keyLength;
    }

    /**
     * Callers get a copy, so changing the returned array leaves the stored salt intact.
     */
    @Override
    public byte[] getSalt() {
        return (byte[])this.salt.clone();
    }

    @Override
    public int getIterationCount() {
        return this.iterationCount;
    }

    public PasswordKey getPasswordKey() {
        return this.passwordKey;
    }

    @Override
    public char[] getPassword() {
        return this.passwordKey.getPassword();
    }

    @Override
    public String getAlgorithm() {
        return this.algorithm;
    }

    /**
     * When the wrapped key is itself the password key, as the PBE factories pass it, the encoding
     * is the password converted to bytes, and null if the password is empty. Otherwise the wrapped
     * key's raw bytes are used.
     */
    @Override
    public byte[] getEncoded() {
        if (this.key instanceof PasswordKey) {
            char[] password = this.passwordKey.getPassword();
            return password == null || password.length == 0 ? null : BaseElement.charsToBytes(password);
        }
        return super.getEncoded();
    }
}
