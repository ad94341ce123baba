/*
 * Derives a key and an optional IV by hashing the password and the inherited salt once, rehashing
 * the digest iterationCount - 1 more times, and slicing the result. The digest is reset before
 * use. Every intermediate buffer, and the caller's password array, is handed to the clearer in
 * finally, including on failure.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

/**
 * PKCS #5 v1.5 key derivation (PBKDF1, PBES1): T = digest^iterCount(password || salt); the key is
 * the first bytes of T and the IV the bytes that follow, so both together must fit in one digest.
 */
public final class Pkcs5KeyDerivation extends PbeKeyBase {

    private static final long serialVersionUID = 1L;

    @Override
    public byte[][] deriveKeys(BlockDigest digest, char[] password, int keyLenInBits, int ivLenInBits) {
        // Bit lengths round up to bytes: 56 bits gives 7, and 64 gives 8.
        int keyLen = (keyLenInBits + 7) / 8;
        int ivLen = (ivLenInBits + 7) / 8;
        // Key and IV share one digest output: with a 20-byte digest, an 8-byte key and an 8-byte
        // IV fit, but a 16-byte key and a 16-byte IV do not.
        if (keyLen + ivLen > digest.getDigestSize()) {
            throw new CryptoException("Derived key too long for " + digest.getAlg() + ".");
        }
        byte[] pass = null;
        byte[] t = new byte[digest.getDigestSize()];
        try {
            // As in PBKDF2: trailing NUL characters are dropped and each char gives its low byte.
            int passLength = password.length;
            while (passLength > 0 && password[passLength - 1] == 0) {
                --passLength;
            }
            pass = new byte[passLength];
            for (int i = 0; i < passLength; i++) {
                pass[i] = (byte) password[i];
            }
            digest.reset();
            digest.update(pass, 0, pass.length);
            // A null salt means the password alone is hashed.
            if (salt != null) {
                digest.update(salt, 0, salt.length);
            }
            digest.digest(t, 0);
            // The first hash counts as one iteration, so an iterationCount of 0 or 1 gives a
            // single hash.
            for (int i = 1; i < iterationCount; i++) {
                digest.update(t, 0, t.length);
                digest.digest(t, 0);
            }
            byte[] key = new byte[keyLen];
            // key and iv are fresh arrays, so they survive the clearing of t in finally.
            System.arraycopy(t, 0, key, 0, keyLen);
            if (ivLen == 0) {
                // A zero IV length gives a one-element result rather than an empty IV.
                return new byte[][] {key};
            }
            byte[] iv = new byte[ivLen];
            System.arraycopy(t, keyLen, iv, 0, ivLen);
            return new byte[][] {key, iv};
        } finally {
            SensitiveDataClearer.clearBytes(pass);
            // The caller's password array is also handed to the clearer, so callers should not
            // rely on its contents afterwards.
            SensitiveDataClearer.clearChars(password);
            SensitiveDataClearer.clearBytes(t);
        }
    }

    @Override
    public String getAlg() {
        return "PKCS5";
    }
}
