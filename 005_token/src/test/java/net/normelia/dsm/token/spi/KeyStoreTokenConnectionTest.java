/*
 * Checks that KeyStoreTokenConnection signs both with a key already in a JKSCryptoStore and with
 * keys it first imports from a callback. Each test creates its own PKCS12 file, gets a
 * DSMPrivateKeyEntry through getPrivateKey and signs DATA with SHA-256 through sign. It then
 * verifies the returned value with the JCA Signature named by the value's algorithm and the
 * certificate's public key. The wrapped keys are produced here with a plain JCA Cipher, so the
 * callback path works on material the store has never held.
 */
package net.normelia.dsm.token.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import net.normelia.dsm.DigestAlgorithm;
import net.normelia.dsm.EncryptionAlgorithm;
import net.normelia.dsm.PBKDFAlgorithm;
import net.normelia.dsm.SignatureAlgorithm;
import net.normelia.dsm.SignatureValue;
import net.normelia.dsm.ToBeSigned;
import net.normelia.dsm.token.DSMPrivateKeyEntry;
import net.normelia.dsm.token.DerivedPrivateKeyCallback;
import net.normelia.dsm.token.WrappedPrivateKeyCallback;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * KeyStoreTokenConnection: a present key, and keys handed in by callbacks, then signing. Providers:
 * BouncyCastle for the store with the wrapped key (AES/CBC/PKCS5Padding unwrap); SunJCE for the
 * derived key (PBEWithHmacSHA256AndAES_256, which BouncyCastle does not offer under that name).
 */
class KeyStoreTokenConnectionTest {

    static final String SLOT = "default";
    /**
     * The bytes that are signed and the bytes that assertVerifies checks are the same constant, so
     * verification fails if sign processed anything else.
     */
    static final byte[] DATA = "to be signed".getBytes();

    /**
     * Each test gets a new directory, so the three token files never share keys.
     */
    @TempDir
    Path dir;

    static void assertVerifies(SignatureValue value, Certificate cert) throws Exception {
        // The JCA name comes from the SignatureValue itself, so a wrong algorithm reported by sign
        // also makes verification fail.
        Signature signature = Signature.getInstance(value.getAlgorithm().getJcaAlgorithm());
        signature.initVerify(cert.getPublicKey());
        signature.update(DATA);
        assertTrue(signature.verify(value.getValue()));
    }

    static KeyPair keyPair(String algorithm) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        // "EC" yields a secp256r1 key, and any other name gets a 2048-bit RSA spec with public
        // exponent F4.
        generator.initialize(algorithm.equals("EC") ? new ECGenParameterSpec("secp256r1") : new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
        return generator.generateKeyPair();
    }

    @Test
    void presentKeySigns() throws Exception {
        JKSCryptoStore store = new JKSCryptoStore(JKSCryptoStoreTest.BC, dir.resolve("t.p12").toString(), "PKCS12", "pw".toCharArray());
        store.generateKeyPair(SLOT, "signer", EncryptionAlgorithm.RSA, new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4),
                SignatureAlgorithm.RSA_SHA256, new X500Principal("CN=Signer"));
        KeyStoreTokenConnection connection = new KeyStoreTokenConnection(store);
        // With a null callback, only a key already present in the store can be found.
        DSMPrivateKeyEntry entry = connection.getPrivateKey(SLOT, "signer", null);
        SignatureValue value = connection.sign(new ToBeSigned(DATA), DigestAlgorithm.SHA256, entry);
        // An RSA key with a SHA256 digest yields RSA_SHA256.
        assertEquals(SignatureAlgorithm.RSA_SHA256, value.getAlgorithm());
        assertVerifies(value, entry.getCertificate());
        // an unknown alias without a callback gives no entry
        assertNull(connection.getPrivateKey(SLOT, "missing", null));
    }

    @Test
    void wrappedPrivateKeyIsImportedThenSigns() throws Exception {
        JKSCryptoStore store = new JKSCryptoStore(JKSCryptoStoreTest.BC, dir.resolve("w.p12").toString(), "PKCS12", "pw".toCharArray());
        byte[] aes = new byte[32];
        byte[] iv = new byte[16];
        store.generateRandom(aes);
        store.generateRandom(iv);
        // The AES key goes into the store under "wrapping". The callback refers to it by that
        // alias, together with the same IV.
        store.importSecretKey(SLOT, "wrapping", EncryptionAlgorithm.AES_CBC, aes);

        KeyPair keys = keyPair("RSA");
        Certificate[] chain = {JKSCryptoStoreTest.certificate("CN=Wrapped", keys.getPublic(), "CN=Wrapped", keys.getPrivate())};
        // The private key is wrapped outside the store with AES/CBC/PKCS5Padding, using the same
        // key bytes and IV.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.WRAP_MODE, new SecretKeySpec(aes, "AES"), new IvParameterSpec(iv));
        WrappedPrivateKeyCallback callback = new WrappedPrivateKeyCallback("wrapping", EncryptionAlgorithm.AES_CBC, iv,
                cipher.wrap(keys.getPrivate()), EncryptionAlgorithm.RSA, chain);

        KeyStoreTokenConnection connection = new KeyStoreTokenConnection(store);
        // The key is stored under the new alias "imported", which differs from the wrapping key's
        // alias.
        DSMPrivateKeyEntry entry = connection.getPrivateKey(SLOT, "imported", callback);
        assertEquals(chain[0], entry.getCertificate());
        assertVerifies(connection.sign(new ToBeSigned(DATA), DigestAlgorithm.SHA256, entry), chain[0]);
        // the key stays: the next lookup needs no callback
        assertEquals(chain[0], connection.getPrivateKey(SLOT, "imported", null).getCertificate());
    }

    @Test
    void derivedPrivateKeyIsImportedThenSigns() throws Exception {
        Provider sunJce = Security.getProvider("SunJCE");
        // The store and the wrapping cipher below use the same SunJCE instance.
        JKSCryptoStore store = new JKSCryptoStore(sunJce, dir.resolve("d.p12").toString(), "PKCS12", "pw".toCharArray());
        PBKDFAlgorithm pbkdf = PBKDFAlgorithm.PBEWithHmacSHA256AndAES_256;
        char[] passphrase = "passphrase".toCharArray();
        byte[] salt = new byte[16];
        byte[] iv = new byte[16];
        store.generateRandom(salt);
        store.generateRandom(iv);

        KeyPair keys = keyPair("EC");
        Certificate[] chain = {JKSCryptoStoreTest.certificate("CN=Derived", keys.getPublic(), "CN=Derived", keys.getPrivate())};
        Cipher cipher = Cipher.getInstance(pbkdf.getJcaAlgorithm(), sunJce);
        // The wrapping key is derived from the passphrase, with the salt, the algorithm's
        // iteration count and the IV as parameters. The callback carries the same passphrase, salt
        // and IV.
        cipher.init(Cipher.WRAP_MODE, SecretKeyFactory.getInstance(pbkdf.getJcaAlgorithm(), sunJce).generateSecret(new PBEKeySpec(passphrase)),
                new PBEParameterSpec(salt, pbkdf.getIterations(), new IvParameterSpec(iv)));
        DerivedPrivateKeyCallback callback = new DerivedPrivateKeyCallback(pbkdf, passphrase, salt, iv,
                cipher.wrap(keys.getPrivate()), EncryptionAlgorithm.ECDSA, chain);

        KeyStoreTokenConnection connection = new KeyStoreTokenConnection(store);
        DSMPrivateKeyEntry entry = connection.getPrivateKey(SLOT, "derived", callback);
        SignatureValue value = connection.sign(new ToBeSigned(DATA), DigestAlgorithm.SHA256, entry);
        // An EC key with a SHA256 digest yields ECDSA_SHA256.
        assertEquals(SignatureAlgorithm.ECDSA_SHA256, value.getAlgorithm());
        assertVerifies(value, chain[0]);
    }
}
