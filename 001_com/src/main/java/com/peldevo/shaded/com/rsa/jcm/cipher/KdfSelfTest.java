/*
 * Runs the TLS 1.2 PRF with SHA-256 and the TLS 1.0 PRF over one shared secret, label and pair of
 * seeds. The test passes only when verifyPrf accepts both outputs.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

/**
 * Known-answer self-test for the TLS pseudo-random functions. The TLS 1.2 (SHA-256) vector is the
 * one published on the IETF TLS list; the TLS 1.0 vector has the same inputs.
 */
public class KdfSelfTest extends TlsKeyDerivation {

    private static final byte[] SECRET = ByteUtil.hexStringToByteArray("9b63232436de25e783fae7d5b7c17e88");
    /**
     * The label is plain ASCII text, so the platform default charset gives the same bytes.
     */
    private static final byte[] LABEL = "test label".getBytes();
    private static final byte[] SEED_A = ByteUtil.hexStringToByteArray("a0ba9f936cda3118");
    private static final byte[] SEED_B = ByteUtil.hexStringToByteArray("27a6f796ffd5198c");
    private static final byte[] TLS12_OUTPUT = ByteUtil.hexStringToByteArray(
        "e3f229ba727be17b8d122620557cd453c2aab21d07c3d495329b52d4e61edb5a6b301791e90d35c9c9a46b4e14baf9af"
            + "0fa022f7077def17abfd3797c0564bab4fbc91666e9def9b97fce34f796789baa48082d122ee42c5a72e5a5110ff"
            + "f70187347b66");
    private static final byte[] TLS10_OUTPUT = ByteUtil.hexStringToByteArray(
        "661740e6f98bc901efd2738502a71c03f76dd2f86298549b1148eff06714cf0f6b7c532cd8c69f1530e0bb680eec34c4"
            + "95fa75a8bfcc9c335484c0d3d194ab6e32975903c50ebcdbe9d67c0591bdbd80dddcc36d33ccd58adf96caae173f"
            + "48dc40f983e2");

    @Override
    public String getName() {
        return "KDFTLS";
    }

    @Override
    protected boolean test(int i) {
        // The non-short-circuit & runs the TLS 1.0 vector even when the TLS 1.2 one fails; the
        // index argument is not used.
        return verifyPrf("KDFTLS12/SHA256", SECRET, LABEL, SEED_A, SEED_B, TLS12_OUTPUT)
            & verifyPrf("KDFTLS10", SECRET, LABEL, SEED_A, SEED_B, TLS10_OUTPUT);
    }
}
