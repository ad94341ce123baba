/*
 * Provides a key wrapper that reports its name, supplies a fixed 8-byte IV, sizes its output and
 * checks unwrapped data against that IV.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

public final class AesKeyWrap extends AbstractKeyWrapper {
    private static final byte[] WRAP_IV = { (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6,
            (byte) 0xA6, (byte) 0xA6, (byte) 0xA6 };

    @Override
    public String getAlg() {
        return "AESKeyWrapRFC3394";
    }

    @Override
    byte[] getIv() {
        return WRAP_IV;
    }

    @Override
    boolean isWrapping() {
        return false;
    }

    @Override
    public int getOutputSize(int len) {
        // The length check applies in both directions. Example: 24 bytes give 32 when encrypting
        // and 16 when decrypting.
        if (!isValidLength(len)) {
            throw new CryptoException("Invalid number of key data bytes.");
        }
        if (encrypting) {
            return len + 8;
        }
        else {
            return len - 8;
        }
    }

    @Override
    public boolean isValidLength(int len) {
        // Lengths must be multiples of 8 and at least 16, so 16 and 24 pass while 8 and 20 fail.
        return len % 8 == 0 && len >= 16;
    }

    @Override
    int unwrapCore(byte[] iv, int ivOffset, byte[] input, byte[] output, int outputOffset) {
        // The IV comparison runs in constant time. On a match the first 8 input bytes are skipped
        // and the rest copied, so 32 input bytes give 24. A mismatch returns -1 and writes
        // nothing.
        if (ByteUtils.constantTimeEquals(WRAP_IV, iv)) {
            System.arraycopy(input, 8, output, outputOffset, input.length - 8);
            return input.length - 8;
        }
        else {
            return -1;
        }
    }
}
