/*
 * Forwards digest creation to CipherFactory after casting the kb argument to CryptoContext. A
 * module that is not a CryptoContext fails with ClassCastException, and NoSuchAlgorithmException
 * passes through unchanged.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.jcm.cipher.CipherFactory;
import com.peldevo.shaded.com.rsa.jcm.cipher.CryptoContext;

/**
 * Creates digests by name.
 */
public final class DigestFactory {

    private DigestFactory() {
    }

    /**
     * The digest of the given name, for example "SHA256".
     */
    public static MessageDigest createDigest(String name, kb module) throws NoSuchAlgorithmException {
        return CipherFactory.createDigest(name, (CryptoContext) module);
    }
}
