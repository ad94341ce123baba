/*
 * Constructs a Sha256Digest with the module cast to CryptoContext2.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * The SHA-256 digest, as scrypt uses it.
 */
public class dh extends Sha256Digest {

    public dh(kb module) {
        super((CryptoContext2) module);
    }
}
