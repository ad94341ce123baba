/*
 * Exercises JKSCryptoStore against a real PKCS12 file in a temporary directory. Each test opens a
 * fresh store with the BouncyCastle provider and creates or imports keys under the "default" slot.
 * It then checks the results with library calls that do not go through the store, such as
 * certificate verification, PEM parsing and MessageDigest. Persistence is tested by opening a
 * second store on the same file with the same password. KeyStoreTokenConnectionTest also uses the
 * certificate helper and the provider.
 */
package net.normelia.dsm.token.spi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import net.normelia.dsm.DigestAlgorithm;
import net.normelia.dsm.EncryptionAlgorithm;
import net.normelia.dsm.SignatureAlgorithm;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Key-store token jobs of JKSCryptoStore on a PKCS12 file. Provider: BouncyCastle for every job here
 * (key generation, signatures, "SHA256" digest name, AES SecretKeyFactory, AES/CBC/PKCS5Padding).
 */
class JKSCryptoStoreTest {

    /**
     * One provider instance, shared by every test here and by KeyStoreTokenConnectionTest, is
     * passed to each store.
     */
    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final String SLOT = "default";

    /**
     * JUnit gives each test a new empty directory, so every test starts with no token file and no
     * keys left over from another test.
     */
    @TempDir
    Path dir;
    String file;
    JKSCryptoStore store;

    @BeforeEach
    void open() throws Exception {
        file = dir.resolve("token.p12").toString();
        // The store is opened before any key exists, and tests that reopen the file later rely on
        // the same path and the password "secret".
        store = new JKSCryptoStore(BC, file, "PKCS12", "secret".toCharArray());
    }

    /** Self-signed certificate or one issued by issuerKey, valid now; used to hand in chains. */
    static X509Certificate certificate(String dn, PublicKey key, String issuer, PrivateKey issuerKey) throws Exception {
        // The current time in milliseconds serves as both the serial number and the validity
        // anchor. The certificate is valid from one minute ago to one day ahead, so checkValidity
        // passes right after creation. Passing the subject as issuer together with the
        // certificate's own private key makes it self-signed.
        long now = System.currentTimeMillis();
        // The signature algorithm follows the issuer key: "RSA" picks SHA256withRSA, and any other
        // algorithm name, such as "EC", picks SHA256withECDSA.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(now), new Date(now - 60_000), new Date(now + 86_400_000), new X500Name(dn), key)
                .build(new JcaContentSignerBuilder(issuerKey.getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SHA256withECDSA")
                        .build(issuerKey)));
    }

    @Test
    void generateKeyPairGivesCurrentlyValidSelfSignedCertificate() throws Exception {
        store.generateKeyPair(SLOT, "rsa", EncryptionAlgorithm.RSA, new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4),
                SignatureAlgorithm.RSA_SHA256, new X500Principal("CN=RSA Signer"));
        store.generateKeyPair(SLOT, "ec", EncryptionAlgorithm.ECDSA, new ECGenParameterSpec("secp256r1"),
                SignatureAlgorithm.ECDSA_SHA256, new X500Principal("CN=EC Signer"));
        // For both generated keys, the first chain element must be self-signed, valid now, and
        // expire more than 360 days from now.
        for (String alias : new String[]{"rsa", "ec"}) {
            X509Certificate cert = (X509Certificate) store.getCertificateChain(SLOT, alias)[0];
            cert.checkValidity();
            cert.verify(cert.getPublicKey());
            // 360 days times 86,400,000 milliseconds a day is 31,104,000,000, and the long suffix
            // keeps that product from overflowing int.
            assertTrue(cert.getNotAfter().getTime() - System.currentTimeMillis() > 360L * 86_400_000);
        }
        // the file holds both keys: a new store on it with the same password finds them
        JKSCryptoStore reopened = new JKSCryptoStore(BC, file, "PKCS12", "secret".toCharArray());
        assertEquals("EC", reopened.getPublicKey(SLOT, "ec").getAlgorithm());
    }

    @Test
    void wrongPasswordAndUnknownAlias() throws Exception {
        store.generateKeyPair(SLOT, "rsa", EncryptionAlgorithm.RSA, new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4),
                SignatureAlgorithm.RSA_SHA256, new X500Principal("CN=RSA Signer"));
        // The file now holds a key, so opening it with another password fails while loading and
        // surfaces as IOException.
        assertThrows(IOException.class, () -> new JKSCryptoStore(BC, file, "PKCS12", "wrong".toCharArray()));
        // Unknown aliases behave differently by call: getPrivateKeyEntry returns null, while
        // getPublicKey, importCert and sign throw CryptoStoreException.
        assertNull(store.getPrivateKeyEntry(SLOT, "missing"));
        assertThrows(CryptoStoreException.class, () -> store.getPublicKey(SLOT, "missing"));
        assertThrows(CryptoStoreException.class, () -> store.importCert(SLOT, "missing", new Certificate[0]));
        assertThrows(CryptoStoreException.class, () -> store.sign(SLOT, "missing", SignatureAlgorithm.RSA_SHA256, new byte[1]));
    }

    @Test
    void certSigningRequestAndCertificateImport() throws Exception {
        store.generateKeyPair(SLOT, "ec", EncryptionAlgorithm.ECDSA, new ECGenParameterSpec("secp256r1"),
                SignatureAlgorithm.ECDSA_SHA256, new X500Principal("CN=EC Signer"));
        // The request comes back as PEM text. It is parsed again and its signature is checked
        // against the public key the request itself carries.
        String pem = store.generateCertSigningRequest(SLOT, "ec", SignatureAlgorithm.ECDSA_SHA256, new X500Principal("CN=Requested"));
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE REQUEST-----"));
        PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new StringReader(pem)).readObject();
        // The subject passed to the request must appear, not the CN=EC Signer of the self-signed
        // certificate.
        assertEquals("CN=Requested", csr.getSubject().toString());
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())));

        // a CA answers the request; its certificate and the CA's replace the self-signed chain
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ca = generator.generateKeyPair();
        X509Certificate caCert = certificate("CN=CA", ca.getPublic(), "CN=CA", ca.getPrivate());
        // The issued certificate carries the store's own public key under "ec". The chain is
        // handed in leaf first, then the CA, and must come back in that order.
        X509Certificate issued = certificate("CN=Requested", store.getPublicKey(SLOT, "ec"), "CN=CA", ca.getPrivate());
        store.importCert(SLOT, "ec", new Certificate[]{issued, caCert});
        assertArrayEquals(new Certificate[]{issued, caCert}, store.getCertificateChain(SLOT, "ec"));
    }

    @Test
    void signVerifyDigestAndDelete() throws Exception {
        store.generateKeyPair(SLOT, "rsa", EncryptionAlgorithm.RSA, new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4),
                SignatureAlgorithm.RSA_SHA256, new X500Principal("CN=RSA Signer"));
        byte[] data = "data".getBytes();
        // The same key verifies through its alias and through its certificate. Changed data must
        // give false rather than an exception.
        byte[] signature = store.sign(SLOT, "rsa", SignatureAlgorithm.RSA_SHA256, data);
        assertTrue(store.verify(SLOT, "rsa", SignatureAlgorithm.RSA_SHA256, signature, data));
        Certificate cert = store.getCertificateChain(SLOT, "rsa")[0];
        assertTrue(store.verify(cert, SignatureAlgorithm.RSA_SHA256, signature, data));
        assertFalse(store.verify(cert, SignatureAlgorithm.RSA_SHA256, signature, "other".getBytes()));

        // The store's SHA256 digest must equal the JDK's SHA-256 of the same bytes.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), store.digest(DigestAlgorithm.SHA256, data));

        store.deleteKey(SLOT, "rsa");
        assertNull(store.getPrivateKeyEntry(SLOT, "rsa"));
        // the deletion is written to the file: a new store on it does not find the key
        assertNull(new JKSCryptoStore(BC, file, "PKCS12", "secret".toCharArray()).getPrivateKeyEntry(SLOT, "rsa"));
    }

    @Test
    void importedSecretKeyEncryptsAndDecrypts() throws Exception {
        // 32 random bytes give an AES-256 key, and the 16-byte IV matches the AES block size that
        // CBC needs.
        byte[] key = new byte[32];
        store.generateRandom(key);
        store.importSecretKey(SLOT, "aes", EncryptionAlgorithm.AES_CBC, key);
        byte[] iv = new byte[16];
        store.generateRandom(iv);
        // Encryption and decryption both go through the alias with the same IV, and the round trip
        // must give back the original bytes.
        byte[] ciphertext = store.encrypt(SLOT, "aes", EncryptionAlgorithm.AES_CBC, iv, "plain text".getBytes());
        assertArrayEquals("plain text".getBytes(), store.decrypt(SLOT, "aes", EncryptionAlgorithm.AES_CBC, iv, ciphertext));
        // a secret key is no private key
        assertThrows(CryptoStoreException.class, () -> store.getPrivateKeyEntry(SLOT, "aes"));
    }
}
