/*
 * Parses a certificate from Base64 DER and checks the self-signature test. It then exercises the
 * distinguished-name helpers: taking SERIALNUMBER out of a DN, rewriting a DN into a common order,
 * and pulling a named regex group out of a serial number.
 */
package net.normelia.utility.general;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.cert.X509Certificate;
import java.util.Base64;

import net.normelia.utility.TestCerts;
import net.normelia.utility.exception.NormeliaException;

import org.junit.jupiter.api.Test;

class CertificateUtilsTest {

    @Test
    void parsesCertificatesAndChecksSelfSignature() throws Exception {
        TestCerts ca = TestCerts.issue("CN=Test CA", null, 1);
        TestCerts leaf = TestCerts.issue("SERIALNUMBER=S1234567A+CN=Tan Ah Kow, O=Normelia, C=SG", ca, 2);

        X509Certificate parsed = CertificateUtils.makeX509Cert(Base64.getEncoder().encodeToString(ca.certificate.getEncoded()));
        // A round trip through Base64 gives a certificate equal to the one issued.
        assertEquals(ca.certificate, parsed);
        assertDoesNotThrow(() -> CertificateUtils.isCertificateSelfSigned(parsed));
        // The leaf is signed by the CA, not by itself. The check reports this by throwing
        // NormeliaException, not by returning a value.
        assertThrows(NormeliaException.class, () -> CertificateUtils.isCertificateSelfSigned(leaf.certificate));
    }

    @Test
    void distinguishedNameHelpersFindTheSerialAndWriteTheCommonForm() throws Exception {
        String dn = "C=SG, O=Normelia, SERIALNUMBER=S1234567A+CN=Tan Ah Kow";

        assertEquals("S1234567A", CertificateUtils.getSerialNumberFromDN("SERIALNUMBER=S1234567A+CN=Tan Ah Kow, O=Normelia"));
        // The element order is reversed, and inside the multi-valued element CN is written first,
        // joined to SERIALNUMBER by " + ".
        assertEquals("CN=Tan Ah Kow + SERIALNUMBER=S1234567A, O=Normelia, C=SG", CertificateUtils.getCommonDNFormat(dn));
        assertEquals("1234567", CertificateUtils.getIdentityFromSerialNumber("S1234567A", "S(?<id>\\d{7})A", "id"));
        // When the pattern does not match, the result is an empty string rather than an exception.
        assertEquals("", CertificateUtils.getIdentityFromSerialNumber("X1", "S(?<id>\\d{7})A", "id"));
    }

    @Test
    void serialNumberInAnElementOfItsOwnIsWrittenInTheCommonForm() throws Exception {
        // Here SERIALNUMBER is an element of its own and CN already leads, so the DN comes back
        // unchanged.
        assertEquals("CN=Tan Ah Kow, SERIALNUMBER=S1234567A, O=Normelia",
                CertificateUtils.getCommonDNFormat("CN=Tan Ah Kow, SERIALNUMBER=S1234567A, O=Normelia"));
    }
}
