/*
 * Resolves known digest and key OIDs and a key name to their constants, and checks that a resolved
 * JCA name works with MessageDigest. It expects DSMException for an unknown digest OID, for a key
 * OID absent from the table, and for an unsupported name.
 */
package net.normelia.dsm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

/** forOID / forName of the algorithm enums: a known value resolves, an unknown one throws DSMException. */
class AlgorithmOidTest {

    @Test
    void digestAlgorithmForOID() throws Exception {
        assertEquals(DigestAlgorithm.SHA256, DigestAlgorithm.forOID("2.16.840.1.101.3.4.2.1"));
        assertEquals(DigestAlgorithm.SHA1, DigestAlgorithm.forOID("1.3.14.3.2.26"));
        // the JCA name serves MessageDigest
        assertEquals(32, MessageDigest.getInstance(DigestAlgorithm.forOID("2.16.840.1.101.3.4.2.1").getJcaName()).getDigestLength());
        assertThrows(DSMException.class, () -> DigestAlgorithm.forOID("1.2.3.4"));
    }

    @Test
    void encryptionAlgorithmForOIDAndName() throws Exception {
        assertEquals(EncryptionAlgorithm.RSA, EncryptionAlgorithm.forOID("1.2.840.113549.1.1.1"));
        assertEquals(EncryptionAlgorithm.ECDSA, EncryptionAlgorithm.forOID("1.2.840.10045.2.1"));
        // This OID shares a prefix with RSA's key OID but is not equal to it, and matching is
        // exact, so it must not resolve.
        assertThrows(DSMException.class, () -> EncryptionAlgorithm.forOID("1.2.840.113549.1.1.11"));
        // ECDSA and PLAIN_ECDSA share the name EC, and declaration order makes ECDSA the match.
        assertEquals(EncryptionAlgorithm.ECDSA, EncryptionAlgorithm.forName("EC"));
        assertThrows(DSMException.class, () -> EncryptionAlgorithm.forName("DSA"));
    }
}
