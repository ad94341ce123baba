/*
 * Known-answer test for SHA512. It hashes a fixed message and compares the output with a stored
 * expected digest through verifyDigest, using the name from getName, and returns whether they
 * match.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * <code>Sha512SelfTest</code> defines test vectors for the SHA512 digest algorithm.
 */
public class Sha512SelfTest extends DigestVerifier {
    @Override
    public boolean test(int selector) throws Exception {
        byte[] message = ByteUtil.hexStringToByteArray("8d4e3c0e3889191491816e9d98bff0a0");
        byte[] digest =
                ByteUtil.hexStringToByteArray("cb0b67a4b8712cd73c9aabc0b199e9269b20844afb75acbdd1c153c98289" +
                        "24c3ddedaafe669c5fdd0bc66f630f6773988213eb1b16f517ad0de4b2f0c95c90f8");
        return verifyDigest(getName(), message, digest);
    }

    @Override
    public String getName() {
        return "SHA512";
    }
}
