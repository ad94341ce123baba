/*
 * Builds a certificate for a 2048-bit RSA recipient, signed by a 256-bit EC issuer key, and
 * envelopes a 20-byte seed for that certificate. It then opens the envelope with the recipient's
 * private key and compares the first 20 bytes of the result with the seed. The envelope is built
 * from credentials that hold only the certificate; the private key is needed only for opening.
 */
package com.adobe.pdfjt.core.encryption.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.adobe.pdfjt.core.credentials.Credentials;
import com.adobe.pdfjt.core.credentials.impl.JCECredentials;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * Enveloping the seed of a public-key secured document, run on the packaged jar (the crypto
 * module is found by the jar it is loaded from).
 */
class PKCS7EnvelopedDataRSANonFIPSHandlerJarTest
{
    @Test
    void rsaRecipientCertifiedByAnEcIssuerGetsTheSeedBack() throws Exception
    {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPair recipient = rsa.generateKeyPair();
        // The issuer key is EC while the recipient key is RSA, so the certificate's signature
        // algorithm differs from the algorithm of the key it certifies.
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(256);
        KeyPair issuer = ec.generateKeyPair();
        long now = System.currentTimeMillis();
        // Valid from one day before now to one day after (86400000 ms is 24 hours), serial 1,
        // signed with SHA256withECDSA by the issuer key.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
            new X500Name("CN=Issuer"), BigInteger.ONE, new Date(now - 86400000L), new Date(now + 86400000L),
            new X500Name("CN=Recipient"), recipient.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuer.getPrivate())));
        // Exactly 20 ASCII bytes, the length the comparison below cuts the opened envelope to.
        byte[] seed = "twenty bytes of seed".getBytes(StandardCharsets.US_ASCII);

        PKCS7EnvelopedDataRSANonFIPSHandler handler = new PKCS7EnvelopedDataRSANonFIPSHandler();
        // The building credentials carry a null private key; the empty map is the extra argument
        // of the build call.
        byte[] enveloped = handler.buildPKCS7EnvelopedData(
            new Credentials[] {new JCECredentials(null, cert, new Certificate[] {cert})}, seed, new HashMap());
        // The security handler reads the seed from the first 20 bytes of the opened envelope.
        assertArrayEquals(seed, Arrays.copyOf(handler.getEnvelopeData(
            new JCECredentials(recipient.getPrivate(), cert, new Certificate[] {cert}), enveloped), seed.length));
    }
}
