package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.DHPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DHPublicKey;
import com.peldevo.shaded.com.rsa.crypto.DSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.DSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.Signature;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;
import com.peldevo.shaded.com.rsa.cryptoj.core.KeyEncoder;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.DSAParams;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The module services behind the JsafeJCE key generators, DSA and DH key pair generators, OAEP
 * ciphers, PKCS #5 v1 and PKCS #12 RC4 ciphers and MD2withRSA, checked against the JDK and
 * RFC 1319.
 */
class JsafeJceServicesTest {

    private static final byte[] MESSAGE = "The quick brown fox".getBytes();

    private static java.security.KeyPair rsa;

    private final KeyData module = new KeyData();
    private final KeyBuilder builder = module.getKeyBuilder();
    private final SecureRandom random = module.newSecureRandom("HMACDRBG/256/SHA256");

    @BeforeAll
    static void rsaKey() throws Exception {
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        rsa = generator.generateKeyPair();
    }

    @Test
    void desKeysHaveOddParityAndAreNotWeak() throws Exception {
        random.autoseed();
        byte[] des = module.newKeyGenerator("DES").generate(64, random).getKeyData();
        byte[] desede = module.newKeyGenerator("DESede").generate(128, random).getKeyData();
        assertTrue(DESKeySpec.isParityAdjusted(des, 0) && !DESKeySpec.isWeak(des, 0));
        assertEquals(24, desede.length);
        assertArrayEquals(Arrays.copyOf(desede, 8), Arrays.copyOfRange(desede, 16, 24));
        assertEquals(32, module.newKeyGenerator("AES").generate(256, random).getKeyData().length);
    }

    @Test
    void dsaAndDhPublicValuesAreGToTheX() throws Exception {
        random.autoseed();
        java.security.KeyPairGenerator jdk = java.security.KeyPairGenerator.getInstance("DSA");
        jdk.initialize(1024);
        DSAParams p = ((java.security.interfaces.DSAPublicKey) jdk.generateKeyPair().getPublic()).getParams();
        KeyPairGenerator dsa = module.newKeyPairGenerator("DSA");
        dsa.initialize(builder.newPQGParams(bytes(p.getP()), bytes(p.getQ()), bytes(p.getG())), random);
        KeyPair pair = dsa.generate();
        BigInteger x = num(((DSAPrivateKey) pair.getPrivate()).getX());
        assertTrue(x.signum() > 0 && x.compareTo(p.getQ()) < 0);
        assertEquals(p.getG().modPow(x, p.getP()), num(((DSAPublicKey) pair.getPublic()).getY()));

        KeyPairGenerator dh = module.newKeyPairGenerator("DH");
        dh.initialize(builder.newDHParams(bytes(p.getP()), bytes(p.getG()), null, 160), random);
        pair = dh.generate();
        x = num(((DHPrivateKey) pair.getPrivate()).getX());
        assertEquals(160, x.bitLength());
        assertEquals(p.getG().modPow(x, p.getP()), num(((DHPublicKey) pair.getPublic()).getY()));
        // without q the key is written as PKCS #3, which the JDK reads
        javax.crypto.interfaces.DHPublicKey read = (javax.crypto.interfaces.DHPublicKey) KeyFactory.getInstance("DH")
            .generatePublic(new X509EncodedKeySpec(KeyEncoder.encode((DHPublicKey) pair.getPublic())));
        assertEquals(160, read.getParams().getL());
    }

    @Test
    void oaepCiphertextIsDecryptedByTheJdk() throws Exception {
        random.autoseed();
        RSAPublicKey k = (RSAPublicKey) rsa.getPublic();
        Cipher cipher = module.newAsymmetricCipher("RSA/OAEP/SHA256/MGF1/SHA1");
        AlgInputParams params = module.newAlgInputParams();
        params.set("pSpecified", "label".getBytes());
        cipher.init(1, builder.newRSAPublicKey(bytes(k.getModulus()), bytes(k.getPublicExponent())), params, random);
        byte[] out = new byte[cipher.getOutputSize(MESSAGE.length)];
        int n = cipher.update(MESSAGE, 0, MESSAGE.length, out, 0);
        n += cipher.doFinal(out, n);

        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
        jdk.init(javax.crypto.Cipher.DECRYPT_MODE, rsa.getPrivate(), new OAEPParameterSpec("SHA-256", "MGF1",
            java.security.spec.MGF1ParameterSpec.SHA1, new javax.crypto.spec.PSource.PSpecified("label".getBytes())));
        assertArrayEquals(MESSAGE, jdk.doFinal(out, 0, n));
    }

    @Test
    void pkcs5V1CiphertextIsDecryptedByTheJdk() throws Exception {
        assertArrayEquals(MESSAGE, pbe("PBE/PKCS5/MD5/DES/CBC/64", "PBEWithMD5AndDES"));
    }

    @Test
    void pkcs12Rc4CiphertextIsDecryptedByTheJdk() throws Exception {
        assertArrayEquals(MESSAGE, pbe("PBE/PKCS12/SHA1/RC4/128", "PBEWithSHA1AndRC4_128"));
    }

    /**
     * Encrypts MESSAGE with the module's PBE cipher and decrypts it with the JDK's.
     */
    private byte[] pbe(String alg, String jdkAlg) throws Exception {
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        SymmCipher cipher = module.newSymmetricCipher(alg);
        AlgInputParams params = module.newAlgInputParams();
        params.set("salt", salt);
        params.set("iterCount", 1000);
        cipher.init(1, builder.newPasswordKey("secret".toCharArray(), 0, 6), params, null);
        byte[] out = new byte[cipher.getOutputSize(MESSAGE.length)];
        int n = cipher.update(MESSAGE, 0, MESSAGE.length, out, 0);
        n += cipher.doFinal(out, n);

        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance(jdkAlg, "SunJCE");
        jdk.init(javax.crypto.Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(jdkAlg, "SunJCE")
            .generateSecret(new PBEKeySpec("secret".toCharArray())), new PBEParameterSpec(salt, 1000));
        return jdk.doFinal(out, 0, n);
    }

    @Test
    void md2WithRsaGivesTheRfc1319DigestAndTheJdkSignature() throws Exception {
        random.autoseed();
        MessageDigest md2 = module.newMessageDigest("MD2");
        byte[] digest = new byte[16];
        byte[] in = "message digest".getBytes();
        md2.update(in, 0, in.length);
        md2.digest(digest, 0);
        assertEquals("ab4f496bfb2a530b219ff33031fe06b0", new BigInteger(1, digest).toString(16));

        RSAPrivateCrtKey k = (RSAPrivateCrtKey) rsa.getPrivate();
        Signature signer = module.newSignature("MD2/RSA");
        signer.initSign(builder.newRSAPrivateKey(bytes(k.getModulus()), bytes(k.getPrivateExponent())), random);
        signer.update(MESSAGE, 0, MESSAGE.length);
        java.security.Signature jdk = java.security.Signature.getInstance("MD2withRSA", "SunRsaSign");
        jdk.initSign(rsa.getPrivate());
        jdk.update(MESSAGE);
        assertArrayEquals(jdk.sign(), signer.sign());
    }

    private static BigInteger num(BigNum value) {
        return new BigInteger(1, value.toOctetString());
    }

    private static byte[] bytes(BigInteger value) {
        byte[] b = value.toByteArray();
        return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }
}
