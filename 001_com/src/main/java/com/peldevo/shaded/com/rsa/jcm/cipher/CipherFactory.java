/*
 * Maps a digest name to a new digest object bound to the module. The name is compared
 * case-insensitively against each supported name in turn, and the first exact match picks the
 * class.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;

/**
 * Creates the module's digests by name.
 */
public final class CipherFactory {

    private CipherFactory() {
    }

    /**
     * Names as in AlgorithmStrings, ignoring case: MD2, MD5, SHA1, SHA224, SHA256, SHA384,
     * SHA512, SHA512-224, SHA512-256, and NoDigest, which hands back its input.
     */
    public static Digest createDigest(String name, CryptoContext module) throws NoSuchAlgorithmException {
        // The cast comes before the name checks, so a module that is not a KeyData fails with a
        // ClassCastException even when the name is valid.
        KeyData m = (KeyData) module;
        if (name == null) {
            throw new NoSuchAlgorithmException("No digest named.");
        }
        // Matching is on the whole string, so "SHA512" never matches "SHA512-224", and the order
        // of these checks does not change the result.
        if (name.equalsIgnoreCase("SHA1")) {
            return new Sha1Digest(m);
        } else if (name.equalsIgnoreCase("SHA224")) {
            return new Sha224Digest(m);
        } else if (name.equalsIgnoreCase("SHA256")) {
            return new Sha256Digest(m);
        } else if (name.equalsIgnoreCase("SHA384")) {
            return new Sha384Digest(m);
        } else if (name.equalsIgnoreCase("SHA512")) {
            return new Sha512Digest(m);
        } else if (name.equalsIgnoreCase("SHA512-224")) {
            return new Sha512224Digest(m);
        } else if (name.equalsIgnoreCase("SHA512-256")) {
            return new Sha512256Digest(m);
        } else if (name.equalsIgnoreCase("MD5")) {
            return new Md5Digest(m);
        } else if (name.equalsIgnoreCase("MD2")) {
            return new Md2Digest(m);
        } else if (name.equalsIgnoreCase("NoDigest")) {
            return new BufferedDigest(m);
        }
        // Any other name ends here, with the name itself as the exception message.
        throw new NoSuchAlgorithmException(name);
    }
}
