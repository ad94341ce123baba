/*
 * Lists password-based key derivation and encryption schemes, each binding a JCA algorithm name to
 * its HMAC digest, an iteration count and, for the PBE schemes, the cipher algorithm.
 */
package net.normelia.dsm;

public enum PBKDFAlgorithm {

    /**
     * Plain PBKDF2 entries carry a null encryption algorithm; only this SHA-1 entry uses 1000
     * iterations, all others 65536.
     */
    PBKDF2WithHmacSHA1(DigestAlgorithm.SHA1, "PBKDF2WithHmacSHA1", 1000, null),
    PBKDF2WithHmacSHA256(DigestAlgorithm.SHA256, "PBKDF2WithHmacSHA256", 65536, null),
    PBEWithHmacSHA256AndAES_128(DigestAlgorithm.SHA256, "PBEWithHmacSHA256AndAES_128", 65536, EncryptionAlgorithm.AES_CBC),
    /**
     * The two PBE entries share AES_CBC and differ only in their JCA name.
     */
    PBEWithHmacSHA256AndAES_256(DigestAlgorithm.SHA256, "PBEWithHmacSHA256AndAES_256", 65536, EncryptionAlgorithm.AES_CBC);

    DigestAlgorithm digestAlgorithm;
    String jcaAlgorithm;
    int iterations;
    EncryptionAlgorithm encryptionAlgorithm;

    PBKDFAlgorithm(final DigestAlgorithm digestAlgorithm, final String jcaAlgorithm, int iterations, final EncryptionAlgorithm encryptionAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
        this.jcaAlgorithm = jcaAlgorithm;
        this.iterations = iterations;
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public DigestAlgorithm getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public String getJcaAlgorithm() {
        return jcaAlgorithm;
    }

    public int getIterations() {
        return iterations;
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

}
