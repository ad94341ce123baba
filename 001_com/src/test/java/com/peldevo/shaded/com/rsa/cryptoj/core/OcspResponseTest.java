/*
 * Builds a self-signed responder certificate and key with Bouncy Castle. It then wraps a signed
 * GOOD OCSP status for that certificate in an OcspResponse and checks the status against the
 * certificate and key. A response whose update window covers the present is accepted with status
 * code 0. A response whose nextUpdate is already past is refused with
 * InvalidAlgorithmParameterException. The test relies on the system clock, with margins of whole
 * days.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

/**
 * The status of a certificate in a signed OCSP response.
 */
class OcspResponseTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    @Test
    void statusPastItsNextUpdateIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        X500Name name = new X500Name("CN=Responder");
        long now = System.currentTimeMillis();
        // The responder certificate is valid from 30 days before now to 30 days after, which
        // covers both response windows below.
        X509CertificateHolder holder = new JcaX509v3CertificateBuilder(name, BigInteger.TEN, new Date(now - 30 * DAY),
            new Date(now + 30 * DAY), name, keys.getPublic()).build(signer);
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(holder.getEncoded()));
        // The certificate ID names the holder as its own issuer, with serial TEN, matching the
        // self-signed certificate built above.
        CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build()
            .get(CertificateID.HASH_SHA1), holder, BigInteger.TEN);

        // The window runs from a day ago to a day ahead, so now falls inside it.
        OcspResponse current = response(id, signer, name, new Date(now - DAY), new Date(now + DAY));
        assertEquals(0, current.getStatus(cert, keys.getPublic()).getStatusCode());
        // The window ended ten days ago, so only its nextUpdate makes this status stale.
        OcspResponse outdated = response(id, signer, name, new Date(now - 20 * DAY), new Date(now - 10 * DAY));
        assertThrows(InvalidAlgorithmParameterException.class, () -> outdated.getStatus(cert, keys.getPublic()));
    }

    private static OcspResponse response(CertificateID id, ContentSigner signer, X500Name responder, Date thisUpdate,
                                         Date nextUpdate) throws Exception {
        BasicOCSPRespBuilder basic = new BasicOCSPRespBuilder(new RespID(responder));
        basic.addResponse(id, CertificateStatus.GOOD, thisUpdate, nextUpdate);
        // The response is signed by the same key, with no certificates included, and producedAt
        // set equal to thisUpdate.
        byte[] encoded = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
            basic.build(signer, null, new Date(thisUpdate.getTime()))).getEncoded();
        return new OcspResponse(null, null, encoded);
    }
}
