/*
 * Checks the key-usage bits DSMCertificate reports for TestPki's intermediate CA and first
 * end-entity certificate, both through a single-bit check and as the full set of set bits.
 */
package net.normelia.dsm.x509;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;

import net.normelia.dsm.TestPki;

import org.junit.jupiter.api.Test;

/** KeyUsageBit indexes X509Certificate.getKeyUsage() by the RFC 5280 bit positions. */
class KeyUsageBitTest {

    @Test
    void caCertificateHasCrlSignAndKeyCertSign() throws Exception {
        TestPki pki = new TestPki(null);
        DSMCertificate ca = DSMCertificate.getInstance(pki.inter);
        assertTrue(ca.checkKeyUsage(KeyUsageBit.crlSign));
        // The set must match exactly, so any extra usage bit in TestPki's certificates fails the
        // test.
        assertEquals(EnumSet.of(KeyUsageBit.keyCertSign, KeyUsageBit.crlSign), ca.getKeyUsageBits());
        DSMCertificate signer = DSMCertificate.getInstance(pki.ee1);
        assertFalse(signer.checkKeyUsage(KeyUsageBit.crlSign));
        assertEquals(EnumSet.of(KeyUsageBit.digitalSignature, KeyUsageBit.nonRepudiation), signer.getKeyUsageBits());
    }
}
