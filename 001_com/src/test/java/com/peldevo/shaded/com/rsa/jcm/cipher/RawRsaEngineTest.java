/*
 * Checks the module's asymmetric cipher against the JDK, using one 2048-bit key pair that the JDK
 * generates and that is imported into the module once per class. The public key's PKCS #1
 * encryption is decrypted both by the module's CRT private key and by the JDK. The raw private
 * transform is compared with BigInteger.modPow and must give the same bytes with a CRT key and
 * with a key holding only the modulus and private exponent. Every operation goes through run,
 * which uses a fresh cipher each time.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.peldevo.shaded.com.rsa.crypto.BadPaddingException;
import com.peldevo.shaded.com.rsa.crypto.Cipher;
import com.peldevo.shaded.com.rsa.crypto.KeyBuilder;
import com.peldevo.shaded.com.rsa.crypto.RSAPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.RSAPublicKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The module's RSA cipher (RsaCipher over RawRsaEngine) with a key pair made at run time by the
 * JDK: PKCS #1 encryption the JDK decrypts, and the raw private key transform used as a
 * signature, m^d mod n, with and without CRT values.
 */
class RawRsaEngineTest {

    /**
     * The JDK's CRT key supplies every key component and is the reference for both decryption and
     * the expected modPow result.
     */
    private static RSAPrivateCrtKey jdkKey;
    private static KeyData module;
    private static SecureRandom random;
    private static RSAPublicKey publicKey;
    private static RSAPrivateKey crtKey;

    @BeforeAll
    static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048 bits give a 256-byte modulus, which fixes the ciphertext length checked below and
        // the size of the blocks built by hand.
        generator.initialize(2048);
        jdkKey = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        module = new KeyData();
        random = module.newSecureRandom("HMACDRBG/128/SHA256");
        random.autoseed();
        KeyBuilder builder = module.getKeyBuilder();
        publicKey = builder.newRSAPublicKey(bytes(jdkKey.getModulus()), bytes(jdkKey.getPublicExponent()));
        // Every CRT component is passed, so private operations with this key can take the CRT
        // path.
        crtKey = builder.newRSAPrivateKey(bytes(jdkKey.getModulus()), bytes(jdkKey.getPublicExponent()),
            bytes(jdkKey.getPrivateExponent()), bytes(jdkKey.getPrimeP()), bytes(jdkKey.getPrimeQ()),
            bytes(jdkKey.getPrimeExponentP()), bytes(jdkKey.getPrimeExponentQ()), bytes(jdkKey.getCrtCoefficient()),
            null);
    }

    @Test
    void pkcs1EncryptionRoundTripsAndTheJdkDecryptsIt() throws Exception {
        byte[] message = "attack at dawn".getBytes();
        byte[] ciphertext = run("RSA/PKCS1", 1, publicKey, message);
        // PKCS #1 output is the full modulus length, 256 bytes, however short the message is.
        assertEquals(256, ciphertext.length);
        assertArrayEquals(message, run("RSA/PKCS1", 2, crtKey, ciphertext));

        // The JDK's PKCS1Padding decrypts the module's output, so both sides agree on the padding
        // format.
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jdk.init(javax.crypto.Cipher.DECRYPT_MODE, jdkKey);
        assertArrayEquals(message, jdk.doFinal(ciphertext));
    }

    @Test
    void privateTransformSignsWithAndWithoutCrtAndThePublicKeyRecoversTheBlock() {
        // The block starts 00 01 and holds 0xff in bytes 2 to 219, shaped like a signature block;
        // the leading zero keeps its integer value below any 2048-bit modulus.
        byte[] block = new byte[256];
        block[1] = 1;
        Arrays.fill(block, 2, 220, (byte) 0xff);
        block[255] = 42;
        // The reference value is m^d mod n computed by BigInteger, with m read as an unsigned
        // big-endian integer.
        BigInteger expected = new BigInteger(1, block).modPow(jdkKey.getPrivateExponent(), jdkKey.getModulus());

        // The CRT path runs blinded, since RsaCipher hands the random source to the engine.
        byte[] signature = run("RSA/NoPad", 1, crtKey, block);
        assertEquals(expected, new BigInteger(1, signature));
        // A key with only the modulus and private exponent has no CRT values, so it must reach the
        // same signature by the plain exponentiation.
        RSAPrivateKey plainKey = module.getKeyBuilder().newRSAPrivateKey(bytes(jdkKey.getModulus()),
            bytes(jdkKey.getPrivateExponent()));
        assertArrayEquals(signature, run("RSA/NoPad", 1, plainKey, block));
        // Raising the signature to the public exponent gives back all 256 bytes, leading zero
        // included.
        assertArrayEquals(block, run("RSA/NoPad", 2, publicKey, signature));

        // The modulus itself as input has the value n, which is outside the range the transform
        // accepts, and the cipher reports this as BadPaddingException.
        byte[] tooLarge = bytes(jdkKey.getModulus());
        assertThrows(BadPaddingException.class, () -> run("RSA/NoPad", 2, publicKey, tooLarge));
    }

    @Test
    void pkcs1DecryptionRefusesABlockWithSevenPaddingBytes() {
        // 00 02, seven non-zero padding bytes, the 00 separator, then data
        byte[] block = new byte[256];
        // PKCS #1 requires at least eight non-zero padding bytes; the fill covers indices 2 to 8,
        // only seven, and index 9 stays zero as the separator.
        block[1] = 2;
        Arrays.fill(block, 2, 9, (byte) 0x55);
        Arrays.fill(block, 10, 256, (byte) 'a');
        // With no padding the public transform is applied raw, so decrypting this ciphertext
        // yields exactly the malformed block.
        byte[] ciphertext = run("RSA/NoPad", 1, publicKey, block);
        assertThrows(BadPaddingException.class, () -> run("RSA/PKCS1", 2, crtKey, ciphertext));
    }

    /**
     * A new cipher per call keeps state from carrying between operations. Mode 1 is used for
     * encryption and private signing and mode 2 for decryption and public recovery. The 512-byte
     * buffer holds two 256-byte blocks, and the result is cut to the count that update and doFinal
     * report.
     */
    private static byte[] run(String alg, int mode, com.peldevo.shaded.com.rsa.crypto.Key key, byte[] input) {
        Cipher cipher = module.newAsymmetricCipher(alg);
        cipher.init(mode, key, null, random);
        byte[] out = new byte[512];
        int n = cipher.update(input, 0, input.length, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    /**
     * BigInteger.toByteArray prepends a zero byte when the top bit is set, as it is for a 2048-bit
     * modulus, and that byte is dropped here to give an unsigned magnitude; 65537 gives 01 00 01
     * and nothing is stripped.
     */
    private static byte[] bytes(BigInteger value) {
        byte[] b = value.toByteArray();
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }
}
