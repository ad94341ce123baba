/*
 * Uses Bouncy Castle to make an RSA key, a self-signed certificate and a CMS SignedData that
 * embeds the signed content. It then checks that RSAVerifyUtils.verify accepts the signature when
 * the same content is also supplied as a file input stream. That stream can only be read once, so
 * verify has to reach its answer in a single pass over it.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Verification of CMS signatures against the signed data.
 */
class RSAVerifyUtilsTest
{
    @Test
    void signatureWithEmbeddedContentVerifiesAgainstAFileStream(@TempDir Path dir) throws Exception
    {
        byte[] content = "signed document bytes".getBytes(StandardCharsets.US_ASCII);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // This signer only signs the certificate; the CMS signer info gets its own ContentSigner
        // built from the same private key.
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        X500Name name = new X500Name("CN=Signer");
        long now = System.currentTimeMillis();
        // Valid from one day before now to one day after (86400000 ms is a day), so the
        // certificate is current when the test runs.
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 86400000L),
            new Date(now + 86400000L), name, keys.getPublic()).build(signer);
        CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
        // The signer info names the certificate as the signer and takes its digest calculators
        // from the default JCA provider builder.
        cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), cert));
        // The certificate travels inside the SignedData, so the signer's public key is available
        // from the signature itself.
        cms.addCertificate(cert);
        // true encapsulates the content in the SignedData; the DER encoding is the byte form that
        // verify receives.
        byte[] signature = cms.generate(new CMSProcessableByteArray(content), true).getEncoded("DER");

        // A file stream cannot be rewound after the comparison with the embedded content.
        Path file = Files.write(dir.resolve("content.bin"), content);
        try (InputStream in = Files.newInputStream(file))
        {
            // The same bytes reach verify twice, embedded in the signature and read from the file.
            assertTrue(RSAVerifyUtils.verify(signature, in));
        }
    }
}
