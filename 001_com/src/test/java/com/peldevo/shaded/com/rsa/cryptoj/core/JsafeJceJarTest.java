/*
 * Builds an RSA key and a hand-encoded self-signed certificate once, shared by all tests. The
 * tests then run both through the provider: keystore files written by the JDK's SUN provider, in
 * its default format and with the legacy algorithms forced through system properties, are loaded
 * back and compared by encoding. A file stored by the provider itself must reload the same way.
 * The provider is also made the first X.509 factory in the JVM, and the certificate is parsed by
 * certj and checked with JSAFE. Global settings (system properties, the provider list) are always
 * undone in finally blocks.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevo.shaded.com.rsa.jsafe.JSAFE_PublicKey;
import com.peldevo.shaded.com.rsa.jsafe.JSAFE_Signature;
import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs of the JsafeJCE provider, run on the packaged jar (the provider finds its crypto module
 * by the jar it is loaded from): PKCS #12 files of the JDK in the default format of the JDK and
 * openssl 3 (PBES2 with AES-256, HMAC-SHA256 MAC) and in the legacy one of
 * {@code openssl pkcs12 -legacy} (PKCS #12 3DES keys, RC2-40 certificates, HMAC-SHA1 MAC);
 * the X.509 factory with the provider first; a certificate's key through certj and JSAFE.
 */
class JsafeJceJarTest {

    /**
     * One password protects both the keystore integrity and the key entry, and checkLoads assumes
     * the two are equal.
     */
    private static final char[] PASSWORD = "secret".toCharArray();

    /**
     * Name and value pairs, walked two at a time. While set, they make the JDK's PKCS12 keystore
     * write the legacy algorithms instead of its defaults.
     */
    private static final String[] LEGACY_PROPERTIES = {
        "keystore.pkcs12.certProtectionAlgorithm", "PBEWithSHA1AndRC2_40",
        "keystore.pkcs12.keyProtectionAlgorithm", "PBEWithSHA1AndDESede",
        "keystore.pkcs12.macAlgorithm", "HmacPBESHA1",
    };

    /**
     * A single provider instance is shared, so the name removed in
     * certificateFactoryWithTheProviderFirst is this instance's name.
     */
    private static final Provider PROVIDER = new JsafeJCE();

    /**
     * Set once by makeKeyAndCertificate before any test runs, and only read after that.
     */
    private static KeyPair pair;

    private static X509Certificate certificate;

    @BeforeAll
    static void makeKeyAndCertificate() throws Exception {
        // The key comes from the JDK's own provider, so a fault in the provider under test cannot
        // affect the fixture.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        pair = generator.generateKeyPair();
        certificate = selfSigned(pair);
    }

    @Test
    void loadsAPkcs12InTheDefaultFormat() throws Exception {
        checkLoads(jdkPkcs12());
    }

    @Test
    void loadsALegacyPkcs12() throws Exception {
        // Steps by two: even indexes hold property names and odd indexes hold their values.
        for (int i = 0; i < LEGACY_PROPERTIES.length; i += 2) {
            System.setProperty(LEGACY_PROPERTIES[i], LEGACY_PROPERTIES[i + 1]);
        }
        try {
            checkLoads(jdkPkcs12());
        } finally {
            // The properties are cleared even when the load fails, so later files in the same JVM
            // are written in the default format again.
            for (int i = 0; i < LEGACY_PROPERTIES.length; i += 2) {
                System.clearProperty(LEGACY_PROPERTIES[i]);
            }
        }
    }

    @Test
    void storesAPkcs12ThatLoadsAgain() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", PROVIDER);
        // Loading from null creates an empty keystore, which must happen before any entry can be
        // set.
        store.load(null, null);
        store.setKeyEntry("key", pair.getPrivate(), PASSWORD, new Certificate[] {certificate});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, PASSWORD);
        checkLoads(out.toByteArray());
    }

    @Test
    void certificateFactoryWithTheProviderFirst() throws Exception {
        // Position 1 puts the provider ahead of all others, so getInstance without a provider name
        // must pick it, as the next assertion checks.
        Security.insertProviderAt(PROVIDER, 1);
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            assertEquals(PROVIDER, factory.getProvider());
            Certificate read = factory.generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
            assertEquals(certificate, read);
        } finally {
            // Removal goes by name, undoing the insert so other tests see the usual provider
            // order.
            Security.removeProvider(PROVIDER.getName());
        }
    }

    @Test
    void certjSubjectKeyVerifiesTheSignatureThroughJsafe() throws Exception {
        com.peldevo.shaded.com.rsa.certj.cert.X509Certificate cert =
            new com.peldevo.shaded.com.rsa.certj.cert.X509Certificate(certificate.getEncoded(), 0, 0);
        JSAFE_PublicKey key = cert.getSubjectPublicKey("Java");
        JSAFE_Signature verifier = JSAFE_Signature.getInstance(cert.getSignatureAlgorithm(), "Java");
        byte[] tbs = certificate.getTBSCertificate();
        byte[] signature = certificate.getSignature();
        verifier.verifyInit(key, null);
        verifier.verifyUpdate(tbs, 0, tbs.length);
        assertTrue(verifier.verifyFinal(signature, 0, signature.length));
        // Flipping the low bit of the last signature byte must make the same key and data fail to
        // verify. The verifier is initialised again before the second check.
        signature[signature.length - 1] ^= 1;
        verifier.verifyInit(key, null);
        verifier.verifyUpdate(tbs, 0, tbs.length);
        assertFalse(verifier.verifyFinal(signature, 0, signature.length));
    }

    /** The key and certificate in a PKCS #12 file of the JDK. */
    private static byte[] jdkPkcs12() throws Exception {
        // Written by the JDK's SUN keystore, so the file's format is the JDK's and not the
        // provider's.
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        store.load(null, null);
        store.setKeyEntry("key", pair.getPrivate(), PASSWORD, new Certificate[] {certificate});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, PASSWORD);
        return out.toByteArray();
    }

    /** The provider loads the file with the password, giving the key and certificate, and refuses another. */
    private static void checkLoads(byte[] pkcs12) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", PROVIDER);
        store.load(new ByteArrayInputStream(pkcs12), PASSWORD);
        // The key and the certificate are compared as encoded bytes, because the provider's
        // objects are of other classes than the JDK's.
        assertArrayEquals(pair.getPrivate().getEncoded(), store.getKey("key", PASSWORD).getEncoded());
        assertArrayEquals(certificate.getEncoded(), store.getCertificate("key").getEncoded());
        // A fresh store must refuse a wrong password while loading, with an IOException, rather
        // than return entries.
        assertThrows(IOException.class, () -> KeyStore.getInstance("PKCS12", PROVIDER)
            .load(new ByteArrayInputStream(pkcs12), "wrong".toCharArray()));
    }

    /** A self-signed SHA256withRSA certificate for the pair, written by hand and signed by the JDK. */
    private static X509Certificate selfSigned(KeyPair keys) throws Exception {
        // The same name serves as both issuer and subject, which makes the certificate
        // self-signed.
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[] {0x55, 0x04, 0x03}),
            der(0x0c, "JsafeJCE test".getBytes(StandardCharsets.US_ASCII)))));
        byte[] algorithm = der(0x30, der(0x06, new byte[] {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d,
            0x01, 0x01, 0x0b}), new byte[] {0x05, 0x00});
        byte[] validity = der(0x30, der(0x17, "200101000000Z".getBytes(StandardCharsets.US_ASCII)),
            der(0x17, "491231235959Z".getBytes(StandardCharsets.US_ASCII)));
        // Fields in X.509 order: version, serial, signature algorithm, issuer, validity, subject,
        // and the JDK's SubjectPublicKeyInfo encoding of the public key.
        byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[] {2})), der(0x02, new byte[] {1}), algorithm, name,
            validity, name, keys.getPublic().getEncoded());
        Signature signer = Signature.getInstance("SHA256withRSA", "SunRsaSign");
        signer.initSign(keys.getPrivate());
        signer.update(tbs);
        // The JDK signs exactly the tbs bytes, and the same algorithm block is repeated outside
        // them, as X.509 requires.
        byte[] cert = der(0x30, tbs, algorithm, der(0x03, new byte[] {0}, signer.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509", "SUN")
            .generateCertificate(new ByteArrayInputStream(cert));
    }

    /**
     * Concatenates the parts and writes them as one DER element with a one-byte tag. A length
     * below 128 is one byte; up to 255 it is 0x81 and then one byte (200 gives 0x81 0xC8); a
     * larger length is 0x82 and then two bytes (300 gives 0x82 0x01 0x2C, because write keeps only
     * the low 8 bits).
     */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length > 255) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length > 127) {
            out.write(0x81);
        }
        out.write(length);
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
