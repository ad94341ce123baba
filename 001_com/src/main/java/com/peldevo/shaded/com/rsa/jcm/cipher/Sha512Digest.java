/*
 * Constructs the SHA-512 digest; all of the hashing is inherited from DigestBase.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The SHA-512 digest; the computation is {@link DigestBase}. SHA-384 builds on this class.
 */
public class Sha512Digest extends DigestBase {

    public Sha512Digest(CryptoContext module) {
        super(module);
    }
}
