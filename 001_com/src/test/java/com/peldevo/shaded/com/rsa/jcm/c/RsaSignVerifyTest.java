/*
 * Makes a 1024-bit RSA key with the JDK and rebuilds it through the module's key builder, both
 * with CRT values and without them. It feeds 128-byte blocks to hr objects set up with a key
 * through a. The tests compare the output of b with m^d mod n computed by BigInteger, and check
 * the public-key form of b, including after a flipped bit. They also cover an input equal to the
 * modulus, a second key set on the same object, and input at an offset.
 */
package com.peldevo.shaded.com.rsa.jcm.c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.jcm.cipher.KeyData;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Raw RSA signing and verification with keys from the module's key builder. The key pair is made
 * at run time by the JDK; the signature must equal m^d mod n.
 */
class RsaSignVerifyTest {

    /**
     * Made once and shared by all tests; builder comes from a fresh KeyData.
     */
    private static RSAPrivateCrtKey jdkKey;
    private static KeyBuilder builder;

    @BeforeAll
    static void makeKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit modulus is 128 bytes, which is why every block and signature here is 128
        // bytes long.
        generator.initialize(1024);
        jdkKey = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        builder = new KeyData().getKeyBuilder();
    }

    @Test
    void crtKeySignsAndPublicKeyVerifies() {
        RSAPrivateKey privateKey = builder.newRSAPrivateKey(bytes(jdkKey.getModulus()),
            bytes(jdkKey.getPublicExponent()), bytes(jdkKey.getPrivateExponent()), bytes(jdkKey.getPrimeP()),
            bytes(jdkKey.getPrimeQ()), bytes(jdkKey.getPrimeExponentP()), bytes(jdkKey.getPrimeExponentQ()),
            bytes(jdkKey.getCrtCoefficient()), null);
        RSAPublicKey publicKey = builder.newRSAPublicKey(bytes(jdkKey.getModulus()), bytes(jdkKey.getPublicExponent()));
        // The first byte stays zero, so the block is below 2^1016 while the modulus is at least
        // 2^1023, and the value is always below n.
        byte[] block = new byte[128];
        block[1] = 1;
        block[127] = 42;

        hr signer = new hr();
        signer.a(privateKey);
        byte[] signature = new byte[signer.getSignatureSize()];
        // The test expects b to report 128 bytes written.
        assertEquals(128, signer.b(block, 0, block.length, signature, 0));
        BigInteger expected = new BigInteger(1, block).modPow(jdkKey.getPrivateExponent(), jdkKey.getModulus());
        assertEquals(expected, new BigInteger(1, signature));

        hr verifier = new hr();
        verifier.a(publicKey);
        assertTrue(verifier.b(block, 0, block.length, signature, 0, signature.length));
        // One flipped bit inside the signature must make the public-key check fail.
        signature[10] ^= 1;
        assertFalse(verifier.b(block, 0, block.length, signature, 0, signature.length));
    }

    @Test
    void keyWithoutCrtSignsTheSameAndLargeInputIsRefused() {
        hr signer = new hr();
        // The two-argument private key has only the modulus and private exponent, and its output
        // must still equal m^d mod n.
        signer.a(builder.newRSAPrivateKey(bytes(jdkKey.getModulus()), bytes(jdkKey.getPrivateExponent())));
        byte[] block = new byte[128];
        block[2] = 7;
        byte[] signature = new byte[128];
        signer.b(block, 0, block.length, signature, 0);
        assertEquals(new BigInteger(1, block).modPow(jdkKey.getPrivateExponent(), jdkKey.getModulus()),
            new BigInteger(1, signature));

        // The modulus itself is not below n, so the test expects c to refuse it with
        // BadPaddingException.
        byte[] tooLarge = bytes(jdkKey.getModulus());
        assertThrows(BadPaddingException.class, () -> signer.c(tooLarge, 0, new byte[128], 0));
    }

    @Test
    void keyWithoutCrtAfterACrtKeySignsWithItsOwnExponent() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPrivateCrtKey other = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        hr signer = new hr();
        signer.a(builder.newRSAPrivateKey(bytes(jdkKey.getModulus()), bytes(jdkKey.getPublicExponent()),
            bytes(jdkKey.getPrivateExponent()), bytes(jdkKey.getPrimeP()), bytes(jdkKey.getPrimeQ()),
            bytes(jdkKey.getPrimeExponentP()), bytes(jdkKey.getPrimeExponentQ()), bytes(jdkKey.getCrtCoefficient()),
            null));
        // A non-CRT key from another pair replaces the CRT key on the same object. The expected
        // value uses only the new key, so nothing may carry over from the first one.
        signer.a(builder.newRSAPrivateKey(bytes(other.getModulus()), bytes(other.getPrivateExponent())));
        byte[] block = new byte[128];
        block[2] = 7;
        byte[] signature = new byte[128];
        signer.b(block, 0, block.length, signature, 0);
        assertEquals(new BigInteger(1, block).modPow(other.getPrivateExponent(), other.getModulus()),
            new BigInteger(1, signature));
    }

    @Test
    void signatureOverInputAtAnOffsetVerifies() {
        hr signer = new hr();
        signer.a(builder.newRSAPrivateKey(bytes(jdkKey.getModulus()), bytes(jdkKey.getPrivateExponent())));
        // The 128-byte window starts at index 2. input[4] is its third byte, so the window's top
        // bytes stay zero and its value is below n.
        byte[] input = new byte[130];
        input[4] = 9;
        byte[] signature = new byte[128];
        signer.b(input, 2, 128, signature, 0);

        hr verifier = new hr();
        verifier.a(builder.newRSAPublicKey(bytes(jdkKey.getModulus()), bytes(jdkKey.getPublicExponent())));
        assertTrue(verifier.b(input, 2, 128, signature, 0, signature.length));
    }

    /**
     * BigInteger.toByteArray adds a leading zero byte when the top bit is set, so the 1024-bit
     * modulus comes out as 129 bytes and is cut to 128. Values without that extra byte are
     * returned unchanged.
     */
    private static byte[] bytes(BigInteger value) {
        byte[] b = value.toByteArray();
        return b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
    }
}
