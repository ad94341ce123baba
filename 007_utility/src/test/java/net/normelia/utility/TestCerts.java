/*
 * Builds RSA test credentials at run time. issue makes a key pair and a certificate, either
 * self-signed or signed by another TestCerts. The instance methods turn that pair into a CRL
 * signed by its key, a PKCS12 key store or a trust store. Chaining two issue calls gives a CA and
 * a leaf whose issuer name matches the CA's subject.
 */
package net.normelia.utility;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test helper: key pairs, certificates, CRLs and key stores made at run time.
 */
public class TestCerts {

    /**
     * One password for every key entry that keyStore creates. The stores are never saved here, so
     * it protects only the key entry.
     */
    public static final char[] PASSWORD = "changeit".toCharArray();

    public final KeyPair keyPair;
    public final X509Certificate certificate;

    private TestCerts(KeyPair keyPair, X509Certificate certificate) {
        this.keyPair = keyPair;
        this.certificate = certificate;
    }

    /** A certificate for subject, signed by issuer (or self-signed when issuer is null), valid for 127.0.0.1. */
    public static TestCerts issue(String subject, TestCerts issuer, long serial) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name subjectName = new X500Name(subject);
        // The issuer name is copied from the issuer certificate's encoded subject, so it matches
        // byte for byte when chains or CRLs are compared by name.
        X500Name issuerName = issuer == null ? subjectName : X500Name.getInstance(issuer.certificate.getSubjectX500Principal().getEncoded());
        long now = System.currentTimeMillis();
        // The serial number is the caller's, so crlRevoking can name it. The validity runs from
        // one minute ago to one day ahead.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(serial),
                new Date(now - 60_000L), new Date(now + 86_400_000L), subjectName, keyPair.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        // The issuer's private key signs when there is an issuer; otherwise the new key signs its
        // own certificate.
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA")
                .build(issuer == null ? keyPair.getPrivate() : issuer.keyPair.getPrivate());
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(builder.build(signer));
        return new TestCerts(keyPair, certificate);
    }

    /** A CRL signed by this certificate's key that revokes the given serial. */
    public X509CRL crlRevoking(long serial) throws Exception {
        X509v2CRLBuilder builder = new X509v2CRLBuilder(
                X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()), new Date());
        // Reason code 0 means "unspecified" in the X.509 CRL reason list, and the revocation date
        // is now.
        builder.addCRLEntry(BigInteger.valueOf(serial), new Date(), 0);
        builder.setNextUpdate(new Date(System.currentTimeMillis() + 86_400_000L));
        return new JcaX509CRLConverter().getCRL(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    /** A PKCS12 key store holding this key and certificate under alias "key". */
    public KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // load(null, null) creates the empty store that must exist before entries can be set.
        keyStore.load(null, null);
        keyStore.setKeyEntry("key", keyPair.getPrivate(), PASSWORD, new Certificate[] {certificate});
        return keyStore;
    }

    /** A PKCS12 trust store holding this certificate. */
    public KeyStore trustStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // Only a certificate entry is stored, under the alias "trusted", so the store holds no
        // private key.
        keyStore.setCertificateEntry("trusted", certificate);
        return keyStore;
    }
}
