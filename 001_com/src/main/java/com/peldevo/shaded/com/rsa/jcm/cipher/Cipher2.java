package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

/**
 * Factory interface that creates an instance from the given settings, digest and random source.
 */
public interface Cipher2 {
    /**
     * Creates and returns a new instance for the given settings.
     * 
     * @param type the type selector
     * @param cofactorMode whether cofactor mode is used
     * @param compressed whether compressed encoding is used
     * @param encodingLength the encoding length
     * @param macLength the MAC length
     * @param digest the digest to use
     * @param rng the random source
     * @param sharedInfo the shared information
     * @return the created instance
     */
    public Curve createEngine(int type, boolean cofactorMode, boolean compressed, int encodingLength, int macLength,
            MessageDigest digest, SecureRandom rng, byte[] sharedInfo);
}
