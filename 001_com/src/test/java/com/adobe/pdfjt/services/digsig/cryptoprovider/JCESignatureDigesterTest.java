/*
 * Signs a data stream built from two parts with JCESignatureDigester and checks the result with
 * the JCE Signature API over both parts in order. A digester that stopped reading early would fail
 * verification.
 */
package com.adobe.pdfjt.services.digsig.cryptoprovider;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.pdfjt.core.credentials.impl.JCECredentials;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.jupiter.api.Test;

/**
 * Signing the data of a signature with a JCE key.
 */
class JCESignatureDigesterTest
{
    @Test
    void signatureCoversTheWholeStream() throws Exception
    {
        byte[] first = "%PDF-1.7 first byte range ".getBytes(StandardCharsets.US_ASCII);
        byte[] second = "second byte range %%EOF".getBytes(StandardCharsets.US_ASCII);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A fresh 2048-bit RSA pair on every run, so no key material is stored.
        KeyPair keys = generator.generateKeyPair();
        // Between its parts a SequenceInputStream reports nothing available, yet more data follows.
        InputStream data = new SequenceInputStream(new ByteArrayInputStream(first), new ByteArrayInputStream(second));

        // Digest SHA256 and key algorithm RSA, matched by SHA256withRSA on the verifying side.
        JCESignatureDigester digester = new JCESignatureDigester(new JCECredentials(keys.getPrivate(), null, null), "SHA256", "RSA");
        // Must read the stream to its end, not stop when nothing is reported available.
        digester.feedDataToDigester(data);
        // Despite its name, this returns the signature bytes that the verifier checks.
        byte[] signed = digester.calculateDigest();

        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(first);
        verifier.update(second);
        // Verifies over first followed by second, the same bytes in the same order that the
        // digester read them.
        assertTrue(verifier.verify(signed));
    }
}
