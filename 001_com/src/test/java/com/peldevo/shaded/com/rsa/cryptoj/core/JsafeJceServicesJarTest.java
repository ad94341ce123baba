/*
 * Asks the JsafeJCE provider for services by passing its instance to the JCA getInstance calls,
 * and then checks each result with the JDK's own providers (SunJCE, SUN, SunRsaSign). Keys,
 * ciphertexts and signatures made by the provider must be accepted, decrypted or matched on the
 * JDK side. One RSA key pair, made once by SunRsaSign before all tests, is shared by the OAEP and
 * MD2 tests. The two helpers, agree and pbe, keep all of the JDK-side work in one place.
 */
package com.peldevo.shaded.com.rsa.cryptoj.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevo.shaded.com.rsa.jsafe.provider.JsafeJCE;
import com.peldevo.shaded.com.rsa.jsafe.provider.SecureRandomEx;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.PSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Services of the JsafeJCE provider, run on the packaged jar and reached as a user does: its key
 * generators, DSA and DH key pair generators, OAEP ciphers, PKCS #5 v1 and PKCS #12 RC4 ciphers
 * and MD2withRSA, each result used or checked by the JDK's providers.
 */
class JsafeJceServicesJarTest {

    /**
     * Plain ASCII text, so the platform default charset in getBytes gives the same 19 bytes on
     * every machine.
     */
    private static final byte[] MESSAGE = "The quick brown fox".getBytes();

    /**
     * A single provider object is shared by every test and is never registered with Security, so
     * each lookup names it explicitly.
     */
    private static final Provider PROVIDER = new JsafeJCE();

    /**
     * Assigned by rsaKey before any test runs and only read afterwards.
     */
    private static KeyPair rsa;

    @BeforeAll
    static void rsaKey() throws Exception {
        // The key comes from the JDK, so the OAEP and MD2 checks test the provider against a key
        // it did not make.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        rsa = generator.generateKeyPair();
    }

    @Test
    void desKeysHaveParityAndDesedeKeysWorkInTheJdk() throws Exception {
        byte[] des = KeyGenerator.getInstance("DES", PROVIDER).generateKey().getEncoded();
        // An 8-byte DES key must have odd parity in each byte and must not be one of the weak keys
        // that DESKeySpec lists.
        assertTrue(DESKeySpec.isParityAdjusted(des, 0) && !DESKeySpec.isWeak(des, 0));
        SecretKey desede = KeyGenerator.getInstance("DESede", PROVIDER).generateKey();
        assertTrue(DESedeKeySpec.isParityAdjusted(desede.getEncoded(), 0));
        // Both encryption and decryption run in SunJCE, so this shows that the JDK accepts the
        // provider's DESede key object, not that the two providers' ciphertexts agree.
        Cipher jdk = Cipher.getInstance("DESede/ECB/PKCS5Padding", "SunJCE");
        jdk.init(Cipher.ENCRYPT_MODE, desede);
        byte[] encrypted = jdk.doFinal(MESSAGE);
        jdk.init(Cipher.DECRYPT_MODE, desede);
        assertArrayEquals(MESSAGE, jdk.doFinal(encrypted));
    }

    @Test
    void dsaKeyPairSignsForTheJdk() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA", PROVIDER);
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // Both signing and verifying use SUN, so the test passes only if SUN accepts both halves
        // of the provider's DSA key pair.
        Signature jdk = Signature.getInstance("SHA256withDSA", "SUN");
        jdk.initSign(pair.getPrivate());
        jdk.update(MESSAGE);
        byte[] signature = jdk.sign();
        jdk.initVerify(pair.getPublic());
        jdk.update(MESSAGE);
        assertTrue(jdk.verify(signature));
    }

    @Test
    void dhKeyPairAgreesWithTheJdkBothWays() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH", PROVIDER);
        generator.initialize(2048);
        KeyPair ours = generator.generateKeyPair();
        KeyPairGenerator jdkGenerator = KeyPairGenerator.getInstance("DH", "SunJCE");
        // The JDK generator takes its group from the provider's public key, so both pairs share
        // one DH group, as doPhase needs.
        jdkGenerator.initialize(((DHPublicKey) ours.getPublic()).getParams());
        KeyPair theirs = jdkGenerator.generateKeyPair();
        // Each secret is computed by SunJCE, once from each side; equal results show that the
        // provider's keys work as either party.
        assertArrayEquals(agree(ours, theirs), agree(theirs, ours));
    }

    /** The secret the JDK agrees on with a's private key and b's public key. */
    private static byte[] agree(KeyPair a, KeyPair b) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("DH", "SunJCE");
        agreement.init(a.getPrivate());
        agreement.doPhase(b.getPublic(), true);
        return agreement.generateSecret();
    }

    @Test
    void oaepCiphertextWithALabelIsDecryptedByTheJdk() throws Exception {
        // The explicit spec overrides the digests implied by the transformation name, and the JDK
        // side receives the same spec, so both use SHA-256, MGF1 with SHA-1 and the "label"
        // source; a differing label would make decryption fail.
        OAEPParameterSpec spec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1,
            new PSource.PSpecified("label".getBytes()));
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA256AndMGF1Padding", PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, rsa.getPublic(), spec);
        byte[] encrypted = cipher.doFinal(MESSAGE);
        Cipher jdk = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
        jdk.init(Cipher.DECRYPT_MODE, rsa.getPrivate(), spec);
        assertArrayEquals(MESSAGE, jdk.doFinal(encrypted));
    }

    @Test
    void pkcs5V1CiphertextIsDecryptedByTheJdk() throws Exception {
        // For the PKCS #5 v1 scheme the cipher, key factory and JDK names coincide.
        assertArrayEquals(MESSAGE, pbe("PBEWithMD5AndDES", "PBEWithMD5AndDES", "PBEWithMD5AndDES"));
    }

    @Test
    void pkcs12Rc4CiphertextIsDecryptedByTheJdk() throws Exception {
        // The provider's cipher, its key factory and the JDK name the same PKCS #12 RC4 scheme
        // differently, so all three names are passed to pbe.
        assertArrayEquals(MESSAGE, pbe("PBEWithSHAAnd128BitRC4", "PKCS12PBE", "PBEWithSHA1AndRC4_128"));
    }

    @Test
    void pkcs12Rc2CiphersHaveTheEightByteRc2Block() throws Exception {
        // RC2 has an 8-byte block whatever the key length, so the 40-bit and 128-bit variants must
        // both report 8.
        assertEquals(8, Cipher.getInstance("PBEWithSHAAnd40BitRC2", PROVIDER).getBlockSize());
        assertEquals(8, Cipher.getInstance("PBEWithSHAAnd128BitRC2", PROVIDER).getBlockSize());
    }

    @Test
    void ctrDrbgAliasWithoutASizeGivesRandomBytes() throws Exception {
        // Passes as long as no exception is thrown; the random bytes themselves are not checked.
        SecureRandomEx.getInstance("CTRDRBG").nextBytes(new byte[32]);
    }

    /** Encrypts MESSAGE with the provider's PBE cipher and key and decrypts it with the JDK's. */
    private static byte[] pbe(String alg, String keyAlg, String jdkAlg) throws Exception {
        PBEKeySpec password = new PBEKeySpec("secret".toCharArray());
        // The 8-byte salt and 1000 iterations are reused for decryption, so both sides derive the
        // same key material from the same password.
        PBEParameterSpec params = new PBEParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 1000);
        Cipher cipher = Cipher.getInstance(alg, PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(keyAlg, PROVIDER).generateSecret(password),
            params);
        byte[] encrypted = cipher.doFinal(MESSAGE);
        Cipher jdk = Cipher.getInstance(jdkAlg, "SunJCE");
        // The key is rebuilt from the same password by SunJCE's own factory rather than reusing
        // the provider's key object.
        jdk.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(jdkAlg, "SunJCE").generateSecret(password),
            params);
        return jdk.doFinal(encrypted);
    }

    @Test
    void md2WithRsaSignatureIsTheJdks() throws Exception {
        // PKCS #1 v1.5 RSA signatures are deterministic, so with the same key and message, equal
        // bytes show that both providers hash and encode the MD2 digest the same way.
        assertArrayEquals(sign(Signature.getInstance("MD2withRSA", "SunRsaSign")),
            sign(Signature.getInstance("MD2withRSA", PROVIDER)));
    }

    /**
     * Signs MESSAGE with the shared RSA private key, leaving the given Signature object
     * initialized for signing.
     */
    private static byte[] sign(Signature signer) throws Exception {
        signer.initSign(rsa.getPrivate());
        signer.update(MESSAGE);
        return signer.sign();
    }
}
