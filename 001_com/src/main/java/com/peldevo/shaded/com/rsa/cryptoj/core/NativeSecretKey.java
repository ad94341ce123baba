/*
 * Adapts a library secret key to the JCE SecretKey interface, passing requests for the algorithm
 * name, the raw bytes and clearing on to the wrapped key.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import javax.crypto.SecretKey;

public class NativeSecretKey
implements SensitiveKeyData,
SecretKey {
    /**
     * Package-visible, so subclasses read or cast the underlying library key directly.
     */
    final com.peldevo.shaded.com.rsa.crypto.SecretKey key;

    public NativeSecretKey(com.peldevo.shaded.com.rsa.crypto.SecretKey key) {
        this.key = key;
    }

    @Override
    public String getAlgorithm() {
        return this.key.getAlg();
    }

    @Override
    public String getFormat() {
        return "RAW";
    }

    /**
     * Null and empty key data are both returned as null, so callers never receive an empty array.
     */
    @Override
    public byte[] getEncoded() {
        byte[] encoded = this.key.getKeyData();
        return encoded == null || encoded.length == 0 ? null : encoded;
    }

    @Override
    public void clearSensitiveData() {
        this.key.clearSensitiveData();
    }

    public com.peldevo.shaded.com.rsa.crypto.SecretKey getKey() {
        return this.key;
    }
}
