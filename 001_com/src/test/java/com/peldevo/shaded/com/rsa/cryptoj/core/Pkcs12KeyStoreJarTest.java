/*
 * Stores a key whose chain has three certificates with a JDK keystore, then loads the file with
 * the JsafeJCE provider. Two of the certificates certify each other, so building a chain by
 * following issuers can loop. The load runs under a preemptive 30-second limit, so a loop fails
 * the test instead of hanging it. The chain must then come back with all three certificates.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * PKCS #12 files loaded by the JsafeJCE provider, run on the packaged jar (the provider finds its
 * crypto module by the jar it is loaded from).
 */
class Pkcs12KeyStoreJarTest {

    private static final char[] PASSWORD = "secret".toCharArray();

    @Test
    void loadsAKeyUnderCrossCertifiedAuthorities() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // Every certificate is signed by the same key and carries the same public key, so each
        // signature verifies under any of the issuers.
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
        // CA 1 and CA 2 have each certified the other; neither is self-signed.
        Certificate[] chain = {
            certificate("CN=CA 1", "CN=Key", 1, keys.getPublic(), signer),
            certificate("CN=CA 2", "CN=CA 1", 2, keys.getPublic(), signer),
            certificate("CN=CA 1", "CN=CA 2", 3, keys.getPublic(), signer),
        };
        // The JDK's SUN keystore writes the file, so only the provider's loader is under test.
        KeyStore jdk = KeyStore.getInstance("PKCS12", "SUN");
        jdk.load(null, null);
        jdk.setKeyEntry("key", keys.getPrivate(), PASSWORD, chain);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        jdk.store(out, PASSWORD);

        KeyStore store = KeyStore.getInstance("PKCS12", new JsafeJCE());
        // Preemptive timeout: the load runs in another thread and is abandoned after 30 seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(30),
            () -> store.load(new ByteArrayInputStream(out.toByteArray()), PASSWORD));
        // The stored chain is returned as it is, not shortened or extended by the cycle.
        assertEquals(3, store.getCertificateChain("key").length);
    }

    private static Certificate certificate(String issuer, String subject, int serial, PublicKey key,
                                           ContentSigner signer) throws Exception {
        // Valid from a day before now to a day after, so no certificate is out of date during the
        // test.
        long now = System.currentTimeMillis();
        byte[] encoded = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial),
            new Date(now - 86400000L), new Date(now + 86400000L), new X500Name(subject), key).build(signer).getEncoded();
        return CertificateFactory.getInstance("X.509", "SUN").generateCertificate(new ByteArrayInputStream(encoded));
    }
}
