/*
 * Issues a test CA and two certificates signed by it, with serial numbers 2 and 3. It then has the
 * CA sign a CRL that revokes serial 2, and checks that makeX509CRL turns the Base64 DER text into
 * a CRL whose signature, issuer and entries match.
 */
package net.normelia.utility.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.cert.X509CRL;
import java.util.Base64;

import net.normelia.utility.TestCerts;

import org.junit.jupiter.api.Test;

class CertificateRevocationListUtilsTest {

    @Test
    void parsedCrlNamesTheRevokedCertificate() throws Exception {
        TestCerts ca = TestCerts.issue("CN=Test CA", null, 1);
        TestCerts revoked = TestCerts.issue("CN=Revoked", ca, 2);
        TestCerts valid = TestCerts.issue("CN=Valid", ca, 3);

        // The CRL names serials, so revoking 2 covers only the certificate issued with serial 2.
        X509CRL crl = CertificateRevocationListUtils.makeX509CRL(Base64.getEncoder().encodeToString(ca.crlRevoking(2).getEncoded()));
        // verify throws if the signature does not match the CA key, so the parsed bytes must be
        // exactly those the CA signed.
        crl.verify(ca.certificate.getPublicKey());

        assertEquals(ca.certificate.getSubjectX500Principal(), crl.getIssuerX500Principal());
        assertTrue(crl.isRevoked(revoked.certificate));
        assertFalse(crl.isRevoked(valid.certificate));
    }
}
