/*
 * A single-method factory that builds a Curve from a key size, a helper flag, a random source, a
 * message digest and seed bytes.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

public interface KeyGenFactory {
    Curve create(int keySize, boolean useHelper, SecureRandom random, MessageDigest sha256, byte[] seed);
}
