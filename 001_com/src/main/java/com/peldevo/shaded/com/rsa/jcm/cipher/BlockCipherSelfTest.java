/*
 * Known-answer self-test for AES: it hands a fixed table of vectors to KnownAnswerTest and reports
 * the name "AES".
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Known-answer self-test for the AES cipher: the FIPS 197 Appendix C examples for the three key
 * sizes, and the first two blocks of the SP 800-38A F.2.1 CBC example.
 */
public class BlockCipherSelfTest extends KnownAnswerTest {

    /**
     * Each vector gives a transformation and a key size in bits, then four byte arrays: the key
     * (16, 24 or 32 bytes, matching the size), the IV (null for ECB, which takes none), the input
     * and the expected output. The three ECB vectors cover one 16-byte block each. The CBC vector
     * covers two blocks, so chaining from the first block into the second is part of the check.
     */
    private static final KnownAnswerTest.Vector2[] TEST_VECTORS = new KnownAnswerTest.Vector2[] {
        new KnownAnswerTest.Vector2("AES/ECB/NoPad", 128, new byte[][] {
            ByteUtil.hexStringToByteArray("000102030405060708090a0b0c0d0e0f"),
            null,
            ByteUtil.hexStringToByteArray("00112233445566778899aabbccddeeff"),
            ByteUtil.hexStringToByteArray("69c4e0d86a7b0430d8cdb78070b4c55a"),
        }),
        new KnownAnswerTest.Vector2("AES/ECB/NoPad", 192, new byte[][] {
            ByteUtil.hexStringToByteArray("000102030405060708090a0b0c0d0e0f1011121314151617"),
            null,
            ByteUtil.hexStringToByteArray("00112233445566778899aabbccddeeff"),
            ByteUtil.hexStringToByteArray("dda97ca4864cdfe06eaf70a0ec0d7191"),
        }),
        new KnownAnswerTest.Vector2("AES/ECB/NoPad", 256, new byte[][] {
            ByteUtil.hexStringToByteArray("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f"),
            null,
            ByteUtil.hexStringToByteArray("00112233445566778899aabbccddeeff"),
            ByteUtil.hexStringToByteArray("8ea2b7ca516745bfeafc49904b496089"),
        }),
        new KnownAnswerTest.Vector2("AES/CBC/NoPad", 128, new byte[][] {
            ByteUtil.hexStringToByteArray("2b7e151628aed2a6abf7158809cf4f3c"),
            ByteUtil.hexStringToByteArray("000102030405060708090a0b0c0d0e0f"),
            ByteUtil.hexStringToByteArray("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"),
            ByteUtil.hexStringToByteArray("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2"),
        })
    };

    public BlockCipherSelfTest() {
        super(TEST_VECTORS);
    }

    @Override
    public String getName() {
        return "AES";
    }
}
