/*
 * Derives key bytes from a password with PBKDF2, using the supplied MAC keyed by the password as
 * the pseudorandom function and the salt and iteration count inherited from PbeKeyBase. Each
 * output block is the XOR of iterationCount chained MAC values that start from the salt and a
 * big-endian block index, and the blocks are concatenated and cut to the requested length.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.MAC;

public final class Pbkdf2KeyDerivation extends PbeKeyBase {
    private MAC mac;

    public Pbkdf2KeyDerivation(MAC mac) {
        this.mac = mac;
    }

    @Override
    public byte[][] deriveKeys(BlockDigest digest, char[] password, int keyLenInBits,
        int ivLenInBits) {
        byte[] pass = null;
        SecretKeyImpl2 key = null;
        byte[] u = null;
        byte[] out = null;
        try {
            int passLength = password.length;

            // Trailing NUL characters are not part of the password.
            for (; passLength > 0 && password[passLength - 1] == 0; --passLength) {
                ;
            }

            pass = new byte[passLength];

            for (int idx = 0; idx < passLength; ++idx) {
                // Each char is narrowed to its low 8 bits, so characters above 0xFF do not survive
                // unchanged.
                pass[idx] = (byte) password[idx];
            }

            key = new SecretKeyImpl2(null, pass, 0, pass.length);
            mac.init(key);
            // remaining is the byte count rounded up; for example 300 bits gives 38 bytes, and
            // with a 32-byte MAC blockCount is 2, copying 32 bytes and then 6.
            int remaining = (keyLenInBits + 7) / 8;
            byte[] result = new byte[remaining];
            int offset = 0;
            int macLength = mac.getMacLength();
            u = new byte[macLength];
            out = new byte[macLength];
            int blockCount = (remaining + macLength - 1) / macLength;
            byte[] ctr = new byte[4];

            for (int block = 1; block <= blockCount; ++block) {
                // Re-initializing with the key before each block and each iteration starts the MAC
                // from a fresh state.
                mac.init(key);
                mac.update(salt, 0, salt.length);
                // The counter is incremented before use, so block 1 uses index 00 00 00 01.
                incrementCounter(ctr);
                mac.update(ctr, 0, 4);
                mac.mac(u, 0);
                System.arraycopy(u, 0, out, 0, u.length);

                // With an iterationCount of 1 or less only the first MAC value is used.
                for (int iteration = 1; iteration < iterationCount; ++iteration) {
                    mac.init(key);
                    mac.update(u, 0, u.length);
                    mac.mac(u, 0);

                    for (int j = 0; j < out.length; ++j) {
                        out[j] = (byte) (out[j] ^ u[j]);
                    }
                }

                int chunk = remaining;

                if (chunk > macLength) {
                    chunk = macLength;
                }

                System.arraycopy(out, 0, result, offset, chunk);
                offset += chunk;
                remaining -= chunk;
            }

            int excessBits = remaining * 8 - keyLenInBits;
            if (excessBits > 0) {
                result[0] = (byte) (result[0] & (byte) (255 >>> excessBits));
            }

            byte[][] keys = new byte[][]{ result };
            return keys;
        } catch (InvalidKeyException ex) {
            // Key-initialization failures surface as a generic CryptoException without the
            // original cause.
            throw new CryptoException("Could not complete operation.");
        } finally {
            SensitiveDataClearer.clearBytes(pass);
            // The caller's password array is handed to the clearer here as well.
            SensitiveDataClearer.clearChars(password);
            SensitiveDataClearer.clearBytes(u);
            SensitiveDataClearer.clearBytes(out);
            SensitiveDataClearer.clear(key);
        }
    }

    // Big-endian increment of the 4-byte block counter.
    private void incrementCounter(byte[] array) {
        for (int i = 3; i >= 0; --i) {
            if ((array[i] = (byte) (array[i] + 1)) != 0) {
                break;
            }
        }
    }

    @Override
    public void clearSensitiveData() {
        super.clearSensitiveData();
        SensitiveDataClearer.clear(mac);
    }

    @Override
    public Object clone() {
        Pbkdf2KeyDerivation copy = (Pbkdf2KeyDerivation) super.clone();
        // The MAC is passed through ArrayCopier.cloneObject instead of staying shared by reference
        // from super.clone.
        copy.mac = (MAC) ArrayCopier.cloneObject(mac);
        return copy;
    }

    @Override
    public String getAlg() {
        return "PKCS5V2";
    }
}
