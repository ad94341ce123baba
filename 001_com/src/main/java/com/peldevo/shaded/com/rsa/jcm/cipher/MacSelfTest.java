/*
 * Checks each HMAC algorithm against a fixed answer. Every case index chooses an algorithm, and
 * the expected output with the same index, then MACs the shared key and data.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import com.peldevo.shaded.com.rsa.crypto.MAC;

/**
 * Known-answer self-test for HMAC: test case 2 of RFC 2202 (SHA-1) and of RFC 4231 (SHA-256).
 */
public class MacSelfTest extends SelfTest {

    private static final byte[] KEY = "Jefe".getBytes();
    private static final byte[] DATA = "what do ya want for nothing?".getBytes();
    private static final String[] ALGORITHMS = {"HMAC/SHA1", "HMAC/SHA256"};
    private static final byte[][] EXPECTED = {
        ByteUtil.hexStringToByteArray("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"),
        ByteUtil.hexStringToByteArray("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843")
    };

    public MacSelfTest() {
        // One case per algorithm, so ALGORITHMS and EXPECTED must stay the same length and in the
        // same order.
        super(ALGORITHMS.length);
    }

    @Override
    public String getName() {
        return "HMAC";
    }

    @Override
    protected boolean test(int i) throws Exception {
        MAC mac = module.newMAC(ALGORITHMS[i]);
        try {
            mac.init(module.getKeyBuilder().newSecretKey(KEY, 0, KEY.length));
            mac.update(DATA, 0, DATA.length);
            byte[] out = new byte[mac.getMacLength()];
            mac.mac(out, 0);
            // Both full ranges are passed, so the output length and the expected length take part
            // in the check.
            return ByteUtils.equalsRange(EXPECTED[i], 0, EXPECTED[i].length, out, 0, out.length);
        } finally {
            // Clears the MAC even when a step throws or the answer does not match.
            mac.clearSensitiveData();
        }
    }
}
