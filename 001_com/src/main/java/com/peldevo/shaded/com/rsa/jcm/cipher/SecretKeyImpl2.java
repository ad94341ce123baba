/*
 * Copies the key bytes on construction and hands out only copies, so the key never shares an array
 * with a caller. clearSensitiveData wipes the held bytes, and clone gives the copy an array of its
 * own.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * A secret key holding its own copy of the key bytes.
 */
public class SecretKeyImpl2 extends AbstractCryptoService implements SecretKey {

    protected byte[] keyBytes;
    private final String alg;

    public SecretKeyImpl2(CryptoContext module, byte[] data, int offset, int length) {
        // Keys made this way have an empty algorithm name.
        this(module, data, offset, length, "");
    }

    /**
     * @param alg the algorithm the key is for, for example "DES".
     */
    public SecretKeyImpl2(CryptoContext module, byte[] data, int offset, int length, String alg) {
        super(module);
        keyBytes = new byte[length];
        // The caller's array may be wiped once the constructor returns.
        System.arraycopy(data, offset, keyBytes, 0, length);
        this.alg = alg;
    }

    /**
     * Returns a copy, which the caller may wipe.
     */
    @Override
    public byte[] getKeyData() {
        return Cloner.copyBytes(keyBytes);
    }

    @Override
    public String getAlg() {
        return alg;
    }

    @Override
    public void clearSensitiveData() {
        SensitiveDataClearer.clearBytes(keyBytes);
    }

    @Override
    public Object clone() {
        SecretKeyImpl2 copy = (SecretKeyImpl2) super.clone();
        // Without this the clone would share keyBytes, and clearing one key would clear both.
        copy.keyBytes = Cloner.copyBytes(keyBytes);
        return copy;
    }
}
