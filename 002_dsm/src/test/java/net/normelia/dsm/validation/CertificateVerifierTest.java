/*
 * Exercises CertificateVerifier's chain building, CRL lookup and revocation checks on the TestPki
 * hierarchy of root, intermediate and end-entity certificates, in which ee2 is listed as revoked.
 * setUp runs once. It writes the root and intermediate to a PKCS#12 file, loads them back as
 * trusted, loads both CRLs through OfflineCRLSource, and wires these into one anonymous verifier
 * shared by all tests, so no test may change those static sources. Tests that need another trust
 * set build their own source. Extra certificates issued by the intermediate cover expiry and a
 * missing subject key identifier.
 */
package net.normelia.dsm.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import net.normelia.dsm.DSMException;
import net.normelia.dsm.TestPki;
import net.normelia.dsm.x509.CertificateSource;
import net.normelia.dsm.x509.DSMCertificate;
import net.normelia.dsm.x509.KeyStoreCertificateSource;
import net.normelia.dsm.x509.TrustedCertificateSource;
import net.normelia.dsm.x509.crl.CRLSource;
import net.normelia.dsm.x509.crl.CRLSourceList;
import net.normelia.dsm.x509.crl.OfflineCRLSource;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Chain verification with trusted sources and offline CRLs, against the test CA. */
class CertificateVerifierTest {

    static TestPki pki;
    static TrustedCertificateSource trusted;
    static CRLSourceList crls;
    static CertificateVerifier verifier;

    @BeforeAll
    static void setUp(@TempDir Path dir) throws Exception {
        pki = new TestPki(null);
        trusted = new TrustedCertificateSource();
        // The trust store goes through KeyStoreCertificateSource, so the file loader is exercised
        // too; importAsTrusted then adds its certificates to the trusted source.
        trusted.importAsTrusted(new KeyStoreCertificateSource(trustStore(dir), "PKCS12", "secret".toCharArray()));
        crls = new CRLSourceList();
        // OfflineCRLSource is given the trusted source to check each CRL against its issuer; the
        // rejection test below shows it throws when the key or the crlSign usage does not match.
        crls.importCRL(new OfflineCRLSource(trusted, stream(pki.rootCrl), stream(pki.interCrl)));
        verifier = new CertificateVerifier() {
            public CRLSource getCrlSource() { return crls; }
            public CertificateSource getTrustedCertSource() { return trusted; }
            // No OCSP response map is supplied, so the CRLs loaded above are the revocation data
            // these tests depend on.
            public Map<X509Certificate, byte[]> getOcspResponseMap() { return null; }
        };
    }

    /**
     * Writes root and intermediate as certificate-only entries to trust.p12 in dir and returns the
     * file path; a test calls it again with its own temporary directory.
     */
    static String trustStore(Path dir) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // load(null, null) initialises an empty store; a KeyStore must be loaded before entries
        // can be set or it throws KeyStoreException.
        ks.load(null, null);
        ks.setCertificateEntry("root", pki.root);
        ks.setCertificateEntry("inter", pki.inter);
        String path = dir.resolve("trust.p12").toString();
        try (OutputStream os = new FileOutputStream(path)) {
            ks.store(os, "secret".toCharArray());
        }
        return path;
    }

    static ByteArrayInputStream stream(X509CRL crl) throws Exception {
        return new ByteArrayInputStream(crl.getEncoded());
    }

    @Test
    void trustedSourceReadsKeyStoreCertificates(@TempDir Path dir) throws Exception {
        // Two certificates from the key store, and two CRLs, one issued by the root and one by the
        // intermediate.
        assertEquals(2, trusted.getCertificates().size());
        // get looks certificates up by subject name and returns a list; here the intermediate's
        // subject matches exactly one entry.
        assertEquals(List.of(DSMCertificate.getInstance(pki.inter)), trusted.get(pki.inter.getSubjectX500Principal()));
        assertEquals(2, crls.getCRLs().size());
        // wrong key-store password
        String path = trustStore(dir);
        // A wrong store password surfaces from the constructor as DSMException.
        assertThrows(DSMException.class, () -> new KeyStoreCertificateSource(path, "PKCS12", "wrong".toCharArray()));
    }

    @Test
    void offlineCrlSourceRejectsCrlNotSignedByIssuerOrWithoutCrlSign() throws Exception {
        // same issuer name, other key
        KeyPair other = TestPki.rsa();
        // The CRL names the intermediate as issuer and lists ee1, but it is signed by an unrelated
        // key, so it cannot be verified with the trusted intermediate's public key.
        X509CRL forged = TestPki.crl(pki.inter, other.getPrivate(), pki.ee1.getSerialNumber());
        assertThrows(DSMException.class, () -> new OfflineCRLSource(trusted, stream(forged)));

        // issuer key matches but its certificate lacks crlSign
        X509Certificate noCrlSign = TestPki.cert("CN=No CRL Sign CA", other.getPublic(), pki.root,
                pki.rootKeys.getPrivate(), true, 3, null, KeyUsage.keyCertSign);
        // The noCrlSign certificate carries only keyCertSign, and this source trusts just that
        // certificate.
        TrustedCertificateSource source = new TrustedCertificateSource();
        source.addCertificate(DSMCertificate.getInstance(noCrlSign));
        // This CRL is signed by the key matching noCrlSign, so the rejection can only come from
        // the missing crlSign bit.
        X509CRL crl = TestPki.crl(noCrlSign, other.getPrivate());
        assertThrows(DSMException.class, () -> new OfflineCRLSource(source, stream(crl)));
    }

    @Test
    void getCertificateChainBuildsPathToTrustedRoot() throws Exception {
        // The chain runs leaf first, then the intermediate, then the trusted root.
        List<DSMCertificate> chain = verifier.getCertificateChain(DSMCertificate.getInstance(pki.ee1), false, false);
        assertEquals(List.of(DSMCertificate.getInstance(pki.ee1), DSMCertificate.getInstance(pki.inter),
                DSMCertificate.getInstance(pki.root)), chain);
        // ee1 appears in neither CRL, so findCRLEntry finds nothing for this chain and returns
        // null.
        assertNull(verifier.findCRLEntry(chain));
    }

    @Test
    void revokedCertificateFailsValidation() throws Exception {
        DSMCertificate revoked = DSMCertificate.getInstance(pki.ee2);
        // ee2 is listed in the intermediate's CRL, so full validation throws
        // CertificateValidationException.
        assertThrows(CertificateValidationException.class,
                () -> verifier.validateCertificationChain(revoked, false, false));
        // without revocation checking the chain builds, and findCRLEntry names the entry
        X509CRLEntry entry = verifier.findCRLEntry(verifier.getCertificateChain(revoked, true, false));
        // The entry returned is the one whose serial matches ee2.
        assertEquals(pki.ee2.getSerialNumber(), entry.getSerialNumber());
    }

    @Test
    void validationAtSigningTime() throws Exception {
        // The signing time is now, inside every certificate's validity, and it takes the place of
        // the last boolean flag.
        Date signTime = new Date();
        List<DSMCertificate> chain = verifier.getCertificateChain(DSMCertificate.getInstance(pki.ee1), false, signTime);
        assertEquals(DSMCertificate.getInstance(pki.ee1), chain.get(0));
        // assertThrows also accepts subclasses, so any DSMException raised for the revoked ee2 at
        // the signing time passes.
        assertThrows(DSMException.class,
                () -> verifier.validateCertificationChain(DSMCertificate.getInstance(pki.ee2), false, signTime));
    }

    /** The CRLs (issued an hour ago) are newer than the certificate's expiry, so the chain is judged at that expiry. */
    @Test
    void ignoringExpiryValidatesAnExpiredCertificateWhenTheCrlIsNewer() throws Exception {
        // 20 * 3600 * 1000 is 72,000,000 ms (20 hours) and 2 * 3600 * 1000 is 7,200,000 ms (2
        // hours); both int products stay far below Integer.MAX_VALUE before being subtracted from
        // the long now.
        long now = System.currentTimeMillis();
        DSMCertificate expired = DSMCertificate.getInstance(certWithoutSkid("CN=Expired Signer", 101,
                new Date(now - 20 * 3600 * 1000), new Date(now - 2 * 3600 * 1000)));
        // With both flags true the expired leaf comes back at index 0 instead of raising an
        // exception.
        assertEquals(expired, verifier.getCertificateChain(expired, true, true).get(0));
    }

    @Test
    void trustedIntermediateWithoutSubjectKeyIdentifierIsSkipped() throws Exception {
        TrustedCertificateSource source = new TrustedCertificateSource();
        // The test starts from the shared root and intermediate and adds a certificate that has
        // the intermediate's authority key identifier but no subject key identifier.
        source.importAsTrusted(trusted);
        source.addCertificate(DSMCertificate.getInstance(certWithoutSkid("CN=No SKID Certificate", 102,
                new Date(System.currentTimeMillis() - 3600 * 1000), new Date(System.currentTimeMillis() + TestPki.DAY))));
        CertificateVerifier withoutSkid = new CertificateVerifier() {
            public CRLSource getCrlSource() { return crls; }
            public CertificateSource getTrustedCertSource() { return source; }
            public Map<X509Certificate, byte[]> getOcspResponseMap() { return null; }
        };
        // Three entries means ee1, intermediate and root: the added certificate is never put into
        // the chain.
        assertEquals(3, withoutSkid.getCertificateChain(DSMCertificate.getInstance(pki.ee1), false, false).size());
    }

    /** Issued by the intermediate (authority key identifier set), with no subject key identifier. */
    static X509Certificate certWithoutSkid(String dn, long serial, Date from, Date to) throws Exception {
        // Issued in the intermediate's name over the end-entity public key; only the authority key
        // identifier is added, so the certificate has no subject key identifier, basic constraints
        // or key usage.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(pki.inter, BigInteger.valueOf(serial), from, to,
                new X500Principal(dn), pki.eeKeys.getPublic());
        // The authority key identifier is derived from the intermediate certificate, so the new
        // certificate points at the intermediate as its issuer.
        builder.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(pki.inter));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pki.interKeys.getPrivate())));
    }

    @Test
    void isCRLForCertificateChecksIssuerAndSignature() throws Exception {
        // The first argument is the CRL's issuer certificate. The intermediate's CRL matches the
        // intermediate but not the root, and a CRL that names the intermediate but is signed with
        // a fresh key fails as well.
        assertTrue(verifier.isCRLForCertificate(pki.inter, pki.interCrl));
        assertFalse(verifier.isCRLForCertificate(pki.root, pki.interCrl));
        assertFalse(verifier.isCRLForCertificate(pki.inter, TestPki.crl(pki.inter, TestPki.rsa().getPrivate())));
    }
}
