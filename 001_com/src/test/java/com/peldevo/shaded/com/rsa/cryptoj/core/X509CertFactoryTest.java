/*
 * Writes two DER certificates back to back into one stream and reads them with X509CertFactory.
 * Each call must consume exactly one certificate and leave the stream at the start of the next, so
 * the two results come back in order and byte for byte.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * Certificates read by the provider's X.509 factory.
 */
class X509CertFactoryTest {

    @Test
    void readsTheCertificatesOfAStreamOneByOne() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        X500Name name = new X500Name("CN=Test");
        long now = System.currentTimeMillis();
        // The two certificates differ only in serial number, so equal encodings prove they came
        // back in order.
        byte[] first = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 86400000L),
            new Date(now + 86400000L), name, keys.getPublic()).build(signer).getEncoded();
        byte[] second = new JcaX509v3CertificateBuilder(name, BigInteger.TWO, new Date(now - 86400000L),
            new Date(now + 86400000L), name, keys.getPublic()).build(signer).getEncoded();
        // The certificates are joined with nothing between them, so the factory can only find each
        // one's end from its DER length.
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.writeBytes(first);
        both.writeBytes(second);

        X509CertFactory factory = new X509CertFactory(null, null);
        ByteArrayInputStream in = new ByteArrayInputStream(both.toByteArray());
        // This passes only if the first call stops at the first certificate's end rather than
        // reading the whole stream.
        assertArrayEquals(first, factory.engineGenerateCertificate(in).getEncoded());
        assertArrayEquals(second, factory.engineGenerateCertificate(in).getEncoded());
    }
}
