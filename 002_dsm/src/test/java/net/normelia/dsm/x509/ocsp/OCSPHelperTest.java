/*
 * Runs OCSPHelper and DSMUtils' OCSP helpers against a local responder that signs with the
 * intermediate's key and answers revoked for ee2's serial. The certificates must name the
 * responder, so start reserves a free port, builds TestPki with a URL on that port, and then
 * starts the server on the same port before any test runs; stop shuts it down after all tests. The
 * tests cover request building, URL lookup, single-certificate queries and the batch check over a
 * list of certificates.
 */
package net.normelia.dsm.x509.ocsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.Set;

import net.normelia.dsm.DSMUtils;
import net.normelia.dsm.TestPki;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.stubs.ocsp.OcspServer;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** OCSPHelper and the OCSP helpers of DSMUtils against the stand-in responder; ee2 is revoked. */
class OCSPHelperTest {

    static TestPki pki;
    static OcspServer ocsp;
    /**
     * A single helper instance is shared by every test and is created when the class loads, before
     * start runs.
     */
    static OCSPHelper helper = new OCSPHelper();

    @BeforeAll
    static void start() throws Exception {
        // the certificates' AIA names the responder, so its port is chosen first
        int port;
        // Binding a ServerSocket to port 0 makes the system pick a free port; the socket is closed
        // at once so the responder can bind to that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        pki = new TestPki("http://127.0.0.1:" + port + "/");
        // Responses are signed with the intermediate's certificate and key, and only ee2's serial
        // is in the revoked set.
        ocsp = OcspServer.start(port, pki.inter, pki.interKeys.getPrivate(), null, Set.of(pki.ee2.getSerialNumber()));
    }

    @AfterAll
    static void stop() {
        ocsp.stop();
    }

    @Test
    void generateOCSPRequestCarriesSerialAndNonce() throws Exception {
        // The request names the intermediate as issuer of ee1's serial; its first entry's CertID
        // must carry that serial, and a nonce extension must be present.
        OCSPReq request = helper.generateOCSPRequest(pki.inter, pki.ee1.getSerialNumber());
        assertEquals(pki.ee1.getSerialNumber(), request.getRequestList()[0].getCertID().getSerialNumber());
        assertNotNull(request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce));
    }

    @Test
    void goodAndRevokedCertificate() throws Exception {
        assertEquals(ocsp.getUrl(), helper.getOcspUrl(pki.ee1));
        // The responder URL comes from the certificate; ee1 carries it and the intermediate does
        // not, so the lookup for the intermediate returns null.
        assertNull(helper.getOcspUrl(pki.inter));

        OCSPResp good = helper.processOCSPRequest(pki.inter, pki.ee1, helper.getOcspUrl(pki.ee1));
        assertEquals(OCSPResp.SUCCESSFUL, good.getStatus());
        // getLatestSingleResponse picks the response entry for this certificate and issuer pair; a
        // successful reply's response object is cast to BasicOCSPResp.
        SingleResp goodResp = DSMUtils.getLatestSingleResponse((BasicOCSPResp) good.getResponseObject(),
                DSMCertificate.getInstance(pki.ee1), DSMCertificate.getInstance(pki.inter));
        assertEquals(CertificateStatus.GOOD, goodResp.getCertStatus());
        // The encoded response matches ee1, which was queried, and does not match ee2.
        assertTrue(helper.isOCSPResponseForCertificate(pki.ee1, good.getEncoded()));
        assertFalse(helper.isOCSPResponseForCertificate(pki.ee2, good.getEncoded()));

        OCSPResp revoked = helper.processOCSPRequest(pki.inter, pki.ee2, helper.getOcspUrl(pki.ee2));
        SingleResp revokedResp = DSMUtils.getLatestSingleResponse((BasicOCSPResp) revoked.getResponseObject(),
                DSMCertificate.getInstance(pki.ee2), DSMCertificate.getInstance(pki.inter));
        assertTrue(revokedResp.getCertStatus() instanceof RevokedStatus);
        // a response for ee2 has no entry for ee1
        assertNull(DSMUtils.getLatestSingleResponse((BasicOCSPResp) revoked.getResponseObject(),
                DSMCertificate.getInstance(pki.ee1), DSMCertificate.getInstance(pki.inter)));
    }

    @Test
    void performOCSPValidityCheckAsksForEachIssuedCertificate() throws Exception {
        // ee1 and ee2 each get one query, the intermediate carries no OCSP URL and is skipped, and
        // the two responses come back in input order.
        List<OCSPResp> responses = helper.performOCSPValidityCheck(List.of(pki.ee1, pki.ee2, pki.inter));
        assertEquals(2, responses.size());
        assertTrue(helper.isOCSPResponseForCertificate(pki.ee1, responses.get(0).getEncoded()));
        // The second response is for ee2; its first and only entry reports revoked.
        SingleResp second = ((BasicOCSPResp) responses.get(1).getResponseObject()).getResponses()[0];
        assertTrue(second.getCertStatus() instanceof RevokedStatus);
    }
}
