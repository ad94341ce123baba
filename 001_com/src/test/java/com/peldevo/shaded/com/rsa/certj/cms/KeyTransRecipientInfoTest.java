/*
 * Checks that a key transport recipient built from a certificate reports the certificate's own
 * subject key identifier extension. A self-signed EC certificate carrying a known four-byte
 * identifier is built with Bouncy Castle, and its DER bytes are parsed by the shaded certificate
 * class.
 */
package com.peldevo.shaded.com.rsa.certj.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.peldevo.shaded.com.rsa.certj.cert.X509Certificate;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * Key transport recipients built from a certificate.
 */
class KeyTransRecipientInfoTest {

    @Test
    void subjectKeyIdentifierIsTheCertificatesExtension() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X500Name name = new X500Name("CN=Test");
        byte[] keyId = {1, 2, 3, 4};
        // The same name is both issuer and subject, and both validity dates are the current time;
        // only the identifier extension matters to the assertion.
        byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(), name, keys.getPublic())
            .addExtension(Extension.subjectKeyIdentifier, false, new SubjectKeyIdentifier(keyId))
            .build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())).getEncoded();

        // The expected value is exactly the bytes placed in the extension, so an identifier
        // computed from the public key instead would not match {1, 2, 3, 4}.
        assertArrayEquals(keyId, new KeyTransRecipientInfo(new X509Certificate(der, 0, 0), "RSA").getSubjectKeyIdentifier());
    }
}
