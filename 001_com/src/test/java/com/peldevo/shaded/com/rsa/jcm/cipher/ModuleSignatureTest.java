/*
 * Generates an RSA 2048 key pair and a P-256 key pair with the JDK's KeyPairGenerator, rebuilds
 * the same keys through the module's KeyBuilder from their big-integer components, and hands both
 * forms to check. check first signs with the module and verifies with the JDK. It then signs with
 * the JDK and verifies with the module, and finally flips one bit of the JDK signature and expects
 * the module to reject it. bytes turns each component into unsigned big-endian bytes for the key
 * builder.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevo.shaded.com.rsa.crypto.ECParams;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.PrivateKey;
import com.peldevo.shaded.com.rsa.crypto.PublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.Signature;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;

import org.junit.jupiter.api.Test;

/**
 * Signatures of the module (KeyData.newSignature) on keys made by the JDK: the JDK verifies the
 * module's RSA PKCS #1 v1.5 and ECDSA signatures and the module verifies the JDK's.
 */
class ModuleSignatureTest {

    private static final byte[] MESSAGE = "This is the message to sign".getBytes();

    private final KeyData module = new KeyData();
    private final KeyBuilder builder = module.getKeyBuilder();

    @Test
    void rsaAndEcdsaSignaturesAgreeWithTheJdk() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPair rsaPair = rsa.generateKeyPair();
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) rsaPair.getPrivate();
        // The private key carries every CRT component of the JDK key; the last builder argument is
        // null.
        check("SHA256/RSA", "SHA256withRSA", rsaPair,
            builder.newRSAPrivateKey(bytes(k.getModulus()), bytes(k.getPublicExponent()),
                bytes(k.getPrivateExponent()), bytes(k.getPrimeP()), bytes(k.getPrimeQ()),
                bytes(k.getPrimeExponentP()), bytes(k.getPrimeExponentQ()), bytes(k.getCrtCoefficient()), null),
            builder.newRSAPublicKey(bytes(k.getModulus()), bytes(k.getPublicExponent())));

        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair ecPair = ec.generateKeyPair();
        // The module's P256 is the curve the JDK calls secp256r1, so the rebuilt keys describe the
        // same points as the JDK pair.
        ECParams params = builder.newECParams("P256");
        java.security.spec.ECPoint w = ((ECPublicKey) ecPair.getPublic()).getW();
        check("SHA256/ECDSA", "SHA256withECDSA", ecPair,
            builder.newECPrivateKey(bytes(((ECPrivateKey) ecPair.getPrivate()).getS()), params),
            builder.newECPublicKey(bytes(w.getAffineX()), bytes(w.getAffineY()), params));
    }

    private void check(String alg, String jdkAlg, KeyPair jdkPair, PrivateKey privateKey, PublicKey publicKey)
            throws Exception {
        SecureRandom random = module.newSecureRandom("HMACDRBG/256/SHA256");
        // The DRBG is autoseeded before signing, so ECDSA gets fresh randomness for its
        // per-signature value.
        random.autoseed();
        Signature signer = module.newSignature(alg);
        signer.initSign(privateKey, random);
        signer.update(MESSAGE, 0, MESSAGE.length);
        byte[] signature = signer.sign();

        java.security.Signature jdk = java.security.Signature.getInstance(jdkAlg);
        jdk.initVerify(jdkPair.getPublic());
        jdk.update(MESSAGE);
        // The JDK accepts the module's signature only in its own encodings: PKCS #1 v1.5 bytes for
        // RSA and the DER sequence of r and s for ECDSA.
        assertTrue(jdk.verify(signature), alg);

        jdk.initSign(jdkPair.getPrivate());
        jdk.update(MESSAGE);
        byte[] jdkSignature = jdk.sign();
        Signature verifier = module.newSignature(alg);
        verifier.initVerify(publicKey);
        verifier.update(MESSAGE);
        assertTrue(verifier.verify(jdkSignature), alg);

        // Flipping the last bit corrupts the last byte of the signature, which for ECDSA lies
        // inside s.
        jdkSignature[jdkSignature.length - 1] ^= 1;
        // The message is supplied again before the second verify, and the same verifier is reused
        // without another initVerify.
        verifier.update(MESSAGE);
        assertFalse(verifier.verify(jdkSignature), alg);
    }

    private static byte[] bytes(BigInteger value) {
        byte[] b = value.toByteArray();
        // BigInteger.toByteArray adds a leading zero byte when the top bit is set, to keep the
        // value positive, and dropping it gives the unsigned form. For example, 255 becomes {0x00,
        // 0xFF} and is trimmed to {0xFF}, while a lone zero byte is kept.
        return b[0] == 0 && b.length > 1 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
    }
}
