/*
 * Non-instantiable helper that looks up a digest by name through CipherFactory; a module that is
 * not a CryptoContext fails the cast.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Creates digests by name.
 */
final class DigestFactory {

    private DigestFactory() {
    }

    /**
     * The digest of the given name, for example "SHA256".
     */
    static s createDigest(String name, kb module) {
        return CipherFactory.createDigest(name, (CryptoContext) module);
    }
}
