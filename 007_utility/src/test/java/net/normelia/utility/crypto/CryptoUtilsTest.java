/*
 * Checks the PKCS#1 v1.5 padding helpers. pkcs1Pad returns 0 on success and -1 when the message
 * does not fit, and pkcs1Unpad returns the message or throws a RuntimeException when the block is
 * malformed.
 */
package net.normelia.utility.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CryptoUtilsTest {

    @Test
    void pkcs1PadThenUnpadGivesTheMessageBack() {
        byte[] msg = "twenty bytes message".getBytes();
        byte[] padded = new byte[128];

        assertEquals(0, CryptoUtils.pkcs1Pad(msg, msg.length, padded, padded.length));

        assertEquals(0x00, padded[0]);
        assertEquals(0x02, padded[1]);
        // The zero separator sits just before the message: 128 - 20 - 1 = 107.
        assertEquals(0x00, padded[128 - msg.length - 1]);
        assertArrayEquals(msg, CryptoUtils.pkcs1Unpad(padded, padded.length));
    }

    @Test
    void tooLongMessageAndBrokenPaddingAreRefused() {
        // PKCS#1 v1.5 needs 11 bytes of overhead, so at most 117 bytes fit in 128. A 118-byte
        // message is one byte too many.
        assertEquals(-1, CryptoUtils.pkcs1Pad(new byte[118], 118, new byte[128], 128));

        byte[] padded = new byte[128];
        CryptoUtils.pkcs1Pad(new byte[] {1, 2, 3}, 3, padded, padded.length);
        // Corrupting the block-type byte must make unpadding fail with exactly this message.
        padded[1] = 0x01;
        assertEquals("2nd Octet != 0x02", assertThrows(RuntimeException.class, () -> CryptoUtils.pkcs1Unpad(padded, padded.length)).getMessage());
    }
}
