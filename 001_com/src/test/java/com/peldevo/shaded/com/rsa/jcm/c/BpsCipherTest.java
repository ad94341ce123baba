/*
 * Encrypts an all-zero decimal message of 257 blocks with cj over an anonymous 16-byte block
 * implementation. Its a method leaves the output untouched and records bytes 12 to 15 of each
 * input it receives. The test then reads back the record whose position corresponds to the first
 * round of block 256 and expects the value 1 in its last byte.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.peldevo.shaded.com.rsa.crypto.AlgorithmParams;
import com.peldevo.shaded.com.rsa.crypto.Key;
import com.peldevo.shaded.com.rsa.jcm.cipher.AlgInputParamsImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The BPS mode over a block transform that records the tweak bytes of each round input.
 */
class BpsCipherTest {

    @Test
    void theHighByteOfTheBlockIndexGoesIntoTheTweak() throws Exception {
        // Filled in call order, so the position of an entry is the running count of round inputs.
        List<byte[]> tweaks = new ArrayList<>();
        cj cipher = new cj(null);
        cipher.a(new bg() {
            public int getBlockSize() { return 16; }
            public void a(int opMode, Key key, AlgorithmParams params) { }
            public void reInit(AlgorithmParams params) { }
            public int b(byte[] in, int inOffset, byte[] out, int outOffset) { return 16; }
            // Only this method records anything; it copies the four bytes at offsets 12 to 15 of
            // each 16-byte input and writes no output.
            public int a(byte[] in, int inOffset, byte[] out, int outOffset) {
                tweaks.add(Arrays.copyOfRange(in, inOffset + 12, inOffset + 16));
                return 16;
            }
            public String getAlg() { return "AES"; }
            // Returns the same instance, so any copy still adds to the same tweaks list.
            public Object clone() { return this; }
            public void clearSensitiveData() { }
        });
        AlgInputParamsImpl params = new AlgInputParamsImpl(null);
        params.set("cardinality", 10);
        // An all-zero 8-byte tweak, so the recorded bytes come from what is mixed into it, such as
        // the block index.
        params.set("tweak", new byte[8]);
        cipher.init(1, null, params, null);
        // 56 decimal digits to a block, 8 rounds to a block: block 256 starts at round input 2048
        byte[] message = new byte[56 * 257];
        cipher.doFinal(message, 0, message.length, new byte[message.length], 0);
        // Position 256 * 8 = 2048 is the first round input of block 256 = 0x0100, whose high byte
        // 1 is expected in the last recorded byte.
        assertArrayEquals(new byte[] {0, 0, 0, 1}, tweaks.get(256 * 8));
    }
}
