/*
 * Maps each supported key algorithm to its JCA name, optional key OID and Cipher transformation.
 * forName and forOID resolve names and OIDs back to constants by scanning values() in declaration
 * order. That order decides ties: ECDSA comes before PLAIN_ECDSA, so lookups by the shared name EC
 * return ECDSA. Constants without an OID are unreachable through forOID.
 */
package net.normelia.dsm;

/**
 * Supported key and encryption algorithms. The name is the JCA algorithm for KeyPairGenerator and
 * SecretKeySpec. The padding is the Cipher transformation and, for the key pair algorithms, also
 * the key algorithm name handed to Cipher.unwrap, so for those it is the bare key algorithm.
 */
public enum EncryptionAlgorithm {

    RSA("RSA", "1.2.840.113549.1.1.1", "RSA"),

    ECDSA("EC", "1.2.840.10045.2.1", "EC"),

    /**
     * ECDSA with the plain (r || s) signature format; the keys are ordinary EC keys, so it has no
     * key OID of its own.
     */
    PLAIN_ECDSA("EC", null, "EC"),

    /**
     * Symmetric cipher used to wrap private keys. It has no OID here.
     */
    AES_CBC("AES", null, "AES/CBC/PKCS5Padding");

    private final String name;

    /**
     * Null for PLAIN_ECDSA and AES_CBC, so forOID can never return those constants.
     */
    private final String oid;

    private final String padding;

    EncryptionAlgorithm(final String name, final String oid, final String padding) {
        this.name = name;
        this.oid = oid;
        this.padding = padding;
    }

    /**
     * First constant in declaration order with this name, so "EC" gives ECDSA, not PLAIN_ECDSA.
     */
    public static EncryptionAlgorithm forName(String name) throws DSMException {
        for (EncryptionAlgorithm encryptionAlgorithm : EncryptionAlgorithm.values()) {
            // Every constant has a non-null name, so a null argument matches nothing and throws
            // DSMException.
            if (encryptionAlgorithm.name.equals(name)) {
                return encryptionAlgorithm;
            }
        }
        throw new DSMException("Unsupported algorithm: " + name);
    }

    /**
     * Throws DSMException instead of returning null for an unknown OID.
     */
    public static EncryptionAlgorithm forOID(String oid) throws DSMException {
        for (EncryptionAlgorithm encryptionAlgorithm : EncryptionAlgorithm.values()) {
            // Without the null check, oid.equals would throw NullPointerException for a null
            // argument instead of DSMException.
            if (oid != null && oid.equals(encryptionAlgorithm.oid)) {
                return encryptionAlgorithm;
            }
        }
        throw new DSMException("Unsupported algorithm: " + oid);
    }

    public String getName() {
        return name;
    }

    public String getPadding() {
        return padding;
    }
}
