/*
 * Encrypts one 8-byte block with the JDK's DESede in ECB mode without padding, then checks that
 * TripleDesCipher produces the same ciphertext and decrypts it back. Each direction is tried once
 * through doFinal and once through update, each with a fresh cipher.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Three-key triple DES, one block through doFinal and through update, against the JDK.
 */
class TripleDesCipherTest {

    /**
     * 48 hex digits make 24 bytes, the length of a three-key triple DES key.
     */
    private static final byte[] KEY =
        ByteUtil.hexStringToByteArray("0123456789abcdef23456789abcdef01456789abcdef0123");

    @Test
    void bothPathsEncryptAndDecryptAsTheJdkDoes() throws Exception {
        // Exactly 8 ASCII bytes, one DES block, so NoPadding accepts it.
        byte[] plaintext = "The quic".getBytes(StandardCharsets.US_ASCII);
        Cipher jdk = Cipher.getInstance("DESede/ECB/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
        byte[] ciphertext = jdk.doFinal(plaintext);

        for (boolean update : new boolean[] {false, true}) {
            assertArrayEquals(ciphertext, run(1, update, plaintext));
            assertArrayEquals(plaintext, run(2, update, ciphertext));
        }
    }

    /**
     * Operation 1 encrypts and operation 2 decrypts, as the loop uses them; the output buffer
     * holds exactly one block.
     */
    private static byte[] run(int operation, boolean update, byte[] block) {
        TripleDesCipher cipher = new TripleDesCipher();
        cipher.init(operation, new SecretKeyImpl2(null, KEY, 0, KEY.length), null);
        byte[] out = new byte[8];
        if (update) {
            cipher.update(block, 0, out, 0);
        } else {
            cipher.doFinal(block, 0, out, 0);
        }
        return out;
    }
}
