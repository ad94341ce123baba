/*
 * Builds self-signed RSA certificates that have no key usage extension and exactly one extended
 * key usage OID. It passes each certificate to Usage.setCertificate and checks that
 * getEndUserEncryption then depends on that OID alone: it is true for the OID the test calls
 * fileEncryption and false for the server authentication OID.
 */
package com.adobe.pdfjt.services.javascript;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class UsageTest
{
    /** An end-entity certificate with no key usage extension and the given extended key usage. */
    private static X509Certificate certificate(String extendedKeyUsage) throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=User");
        long now = System.currentTimeMillis();
        // Subject and issuer are both CN=User, so the certificate is self-signed, valid from one
        // day before now to one day after.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
            new Date(now - 86400000L), new Date(now + 86400000L), name, keys.getPublic());
        // Adds the extended key usage as a non-critical extension holding a single key purpose,
        // built from the dotted OID string.
        builder.addExtension(Extension.extendedKeyUsage, false,
            new ExtendedKeyUsage(KeyPurposeId.getInstance(new ASN1ObjectIdentifier(extendedKeyUsage))));
        // Converts the BouncyCastle certificate holder into a JCA X509Certificate, the type
        // setCertificate takes.
        return new JcaX509CertificateConverter().getCertificate(
            builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    @Test
    void endUserEncryptionWithoutKeyUsageFollowsExtendedKeyUsage() throws Exception
    {
        Usage fileEncryption = new Usage();
        fileEncryption.setCertificate(certificate("1.3.6.1.4.1.311.10.3.4"), false, true);
        Usage serverAuth = new Usage();
        serverAuth.setCertificate(certificate("1.3.6.1.5.5.7.3.1"), false, true);

        // Only the extended key usage differs between the two certificates, so it alone decides
        // the results asserted here.
        assertTrue(fileEncryption.getEndUserEncryption());
        assertFalse(serverAuth.getEndUserEncryption());
    }
}
