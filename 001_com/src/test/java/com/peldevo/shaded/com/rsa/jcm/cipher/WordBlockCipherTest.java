/*
 * Encrypts a zero 16-byte block with a WordBlockCipher constructed with 12, under two 13-byte keys
 * that differ only in their last byte, and requires the two ciphertexts to differ.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * RC5 with 64-bit words: every key byte takes part in the key schedule.
 */
class WordBlockCipherTest {

    @Test
    void theFifthByteOfAPartialKeyWordChangesTheCiphertext() {
        // one full 8-byte word and five trailing bytes
        byte[] key = new byte[13];
        byte[] other = key.clone();
        // Bytes 8 to 12 form a partial second 8-byte word, and index 12 is its fifth byte, so a
        // key schedule that dropped or truncated that word would give equal outputs.
        other[12] = 1;
        assertFalse(Arrays.equals(encrypt(key), encrypt(other)));
    }

    private static byte[] encrypt(byte[] key) {
        WordBlockCipher cipher = new WordBlockCipher(12);
        cipher.setKey(key);
        byte[] out = new byte[16];
        cipher.encryptBlock(new byte[16], 0, out, 0);
        return out;
    }
}
