package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Known-answer self-test for the Triple DES cipher.
 */
public class TripleDesParams extends KnownAnswerTest {
    /**
     * A single ECB vector with a 24-byte (192-bit) key, a zero IV and 16 bytes of input, which is
     * two DES blocks.
     */
    private static final KnownAnswerTest.Vector2[] TEST_VECTORS = new KnownAnswerTest.Vector2[] {
        new KnownAnswerTest.Vector2("DESede/ECB/NoPad", 192, new byte[][] {
            ByteUtil.hexStringToByteArray("46a138e91cabb9e080d63425a7da076246a138e91cabb9e0"), // key
            new byte[] {0, 0, 0, 0, 0, 0, 0, 0},                                               // iv

            ByteUtil.hexStringToByteArray("959c24e21cbddbb5f86666b741de4971"),                  // plaintext
            ByteUtil.hexStringToByteArray("271010a16061b94ce7457dc8d52dde88"),                  // ciphertext
        })
    };

    /**
     * Creates a new object of this class.
     */
    public TripleDesParams() {
        super(TEST_VECTORS);
    }

    @Override
    public String getName() {
        return "TripleDES";
    }
}
