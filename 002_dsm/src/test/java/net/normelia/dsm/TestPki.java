/*
 * Builds a throwaway PKI in memory for tests. The constructor issues a self-signed root, an
 * intermediate signed by the root, and two end-entity certificates signed by the intermediate. It
 * then makes one CRL per CA, and only the intermediate's CRL lists ee2's serial as
 * key-compromised. The static cert and crl helpers are public so tests can issue extra
 * certificates with other key usages or issuers. Validity windows are set relative to the time of
 * construction, so the fixture is always current when built.
 */
package net.normelia.dsm;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test CA built at run time: root, intermediate, two end-entity certificates (ee2 revoked in the
 * intermediate's CRL). Registers BouncyCastle, which the code asks for by name.
 */
public class TestPki {

    static {
        // Runs once when the class loads; addProvider has no effect if a provider of that name is
        // already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Milliseconds in a day, computed as a long so that 365 * DAY cannot overflow int.
     */
    public static final long DAY = 24L * 3600 * 1000;

    /**
     * Field initializers run before the constructor body, so all three key pairs exist by the time
     * certificates are issued.
     */
    public final KeyPair rootKeys = rsa();
    public final KeyPair interKeys = rsa();
    /**
     * ee1 and ee2 share eeKeys, so they differ only in name and serial, and a signature made with
     * eeKeys verifies against either certificate.
     */
    public final KeyPair eeKeys = rsa();
    public final X509Certificate root;
    public final X509Certificate inter;
    public final X509Certificate ee1;
    public final X509Certificate ee2;
    public final X509CRL rootCrl;
    public final X509CRL interCrl;

    // End-entity serials are long, so that OCSPHelper.isOCSPResponseForCertificate, which looks for
    // the serial's digits in the response text, cannot find one by chance.
    /** @param ocspUrl AIA OCSP URL put in the end-entity certificates, or null */
    public TestPki(String ocspUrl) throws Exception {
        // A null issuer makes the root self-issued: its own name is the issuer name and its own
        // private key signs it.
        root = cert("CN=Test Root", rootKeys.getPublic(), null, rootKeys.getPrivate(), true, 1, null);
        inter = cert("CN=Test Intermediate", interKeys.getPublic(), root, rootKeys.getPrivate(), true, 2, null);
        ee1 = cert("CN=Good Signer", eeKeys.getPublic(), inter, interKeys.getPrivate(), false, 7346120958413L, ocspUrl);
        ee2 = cert("CN=Revoked Signer", eeKeys.getPublic(), inter, interKeys.getPrivate(), false, 8817264093125L, ocspUrl);
        rootCrl = crl(root, rootKeys.getPrivate());
        // The intermediate issued both end-entity certificates, so ee2 is revoked in its CRL,
        // while the root's CRL stays empty and the intermediate remains unrevoked.
        interCrl = crl(inter, interKeys.getPrivate(), ee2.getSerialNumber());
    }

    public static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CA certificates get keyCertSign and crlSign; others digitalSignature and nonRepudiation. */
    public static X509Certificate cert(String dn, PublicKey key, X509Certificate issuer, PrivateKey issuerKey, boolean ca,
                                       long serial, String ocspUrl) throws Exception {
        // With ca true the key usage is keyCertSign | cRLSign; with ca false it is
        // digitalSignature | nonRepudiation.
        return cert(dn, key, issuer, issuerKey, ca, serial, ocspUrl,
                ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
    }

    public static X509Certificate cert(String dn, PublicKey key, X509Certificate issuer, PrivateKey issuerKey, boolean ca,
                                       long serial, String ocspUrl, int keyUsage) throws Exception {
        Date now = new Date();
        // getName returns an RFC 2253 string that X500Name parses back into the issuer field; a
        // root reuses its own dn.
        X500Name issuerName = new X500Name(issuer == null ? dn : issuer.getSubjectX500Principal().getName());
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(serial),
                new Date(now.getTime() - DAY), new Date(now.getTime() + 365 * DAY), new X500Name(dn), key);
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        // basicConstraints and keyUsage are both marked critical.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        // Key identifiers link each certificate to its issuer's key; the root, having no issuer,
        // gets only a subject key identifier.
        builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
        if (issuer != null) {
            builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(issuer));
        }
        // AIA with an OCSP access location is added only when a URL is given, which the
        // constructor passes to end-entity certificates alone.
        if (ocspUrl != null) {
            builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
                    AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl)));
        }
        // Always signed with SHA256withRSA, so issuerKey must be an RSA private key.
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    public static X509CRL crl(X509Certificate issuer, PrivateKey key, BigInteger... revoked) throws Exception {
        Date now = new Date();
        // thisUpdate is an hour in the past and nextUpdate a week ahead, so the CRL is current
        // when it is checked.
        X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name(issuer.getSubjectX500Principal().getName()),
                new Date(now.getTime() - 3600 * 1000));
        builder.setNextUpdate(new Date(now.getTime() + 7 * DAY));
        for (BigInteger serial : revoked) {
            // Each serial is revoked half an hour ago with reason keyCompromise; an empty varargs
            // list produces a CRL with no entries.
            builder.addCRLEntry(serial, new Date(now.getTime() - 1800 * 1000), CRLReason.keyCompromise);
        }
        // The authority key identifier ties the CRL to the issuer's key.
        builder.addExtension(Extension.authorityKeyIdentifier, false,
                new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(issuer));
        // Signed with key, which must belong to issuer for the CRL to verify against that
        // certificate.
        return new JcaX509CRLConverter().getCRL(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)));
    }
}
