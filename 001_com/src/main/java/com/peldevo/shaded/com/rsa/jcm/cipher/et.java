/*
 * Wraps an Hmac built from the module and the digest, and passes every MAC call to it unchanged.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;

/**
 * HMAC over the given digest.
 */
public class et extends ck implements MAC {

    private Hmac a;

    public et(kb module, Digest digest) {
        super(module);
        // The ck constructor has already run the self-test check by this point; the module is cast
        // to KeyData for the Hmac.
        a = new Hmac((KeyData) module, digest);
    }

    @Override
    public void init(SecretKey key) {
        a.init(key);
    }

    @Override
    public void init(SecretKey key, AlgorithmParams params) {
        a.init(key, params);
    }

    @Override
    public void reset(AlgorithmParams params) {
        a.reset(params);
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        a.update(input, offset, length);
    }

    @Override
    public int mac(byte[] output, int offset) {
        return a.mac(output, offset);
    }

    @Override
    public boolean verify(byte[] input, int offset, int length) {
        return a.verify(input, offset, length);
    }

    @Override
    public int getMacLength() {
        return a.getMacLength();
    }

    @Override
    public String getAlg() {
        return a.getAlg();
    }

    @Override
    public void clearSensitiveData() {
        a.clearSensitiveData();
    }

    @Override
    public Object clone() {
        et copy = (et) super.clone();
        // super.clone alone would share the Hmac, so updates to one copy would reach the other.
        copy.a = (Hmac) a.clone();
        return copy;
    }
}
