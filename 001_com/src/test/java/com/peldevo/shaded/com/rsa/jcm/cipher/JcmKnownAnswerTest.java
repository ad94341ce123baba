/*
 * Runs the module's digests, symmetric ciphers, key wrap, MAC, PBKDF2 and DRBGs through
 * CryptoModule interfaces obtained from one KeyData, and compares outputs with fixed vectors
 * written as lowercase hex. Block cipher cases go through run, which keys a SymmCipher, feeds all
 * the input in one update and appends the doFinal output. bytes and hex convert between hex
 * strings and byte arrays. The DRBG tests also cover life-cycle paths: clearing and reseeding,
 * copying with newInstance, and setting a strength parameter after construction. Mode 1 encrypts
 * or wraps and mode 2 decrypts or unwraps throughout.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevo.shaded.com.rsa.crypto.AlgInputParams;
import com.peldevo.shaded.com.rsa.crypto.CryptoModule;
import com.peldevo.shaded.com.rsa.crypto.InvalidKeyException;
import com.peldevo.shaded.com.rsa.crypto.KDF;
import com.peldevo.shaded.com.rsa.crypto.MAC;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.NoSuchAlgorithmException;
import com.peldevo.shaded.com.rsa.crypto.SecretKey;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;
import com.peldevo.shaded.com.rsa.crypto.SymmCipher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Known-answer checks of the Java crypto module against published test vectors: FIPS 180-4 and
 * RFC 1321 examples for the digests, FIPS 46/SP 800-67, SP 800-38A/D and Rivest's RC5 paper for
 * the ciphers, RFC 3394 for AES key wrap, RFC 2202/4231 for HMAC, RFC 6070 for PBKDF2, and the
 * module's own DRBG vectors.
 */
class JcmKnownAnswerTest {

    /**
     * These are 56 ASCII bytes. With the 0x80 byte and the 8-byte length appended, the padded
     * input needs two 64-byte blocks, so a second compression call is exercised.
     */
    private static final String TWO_BLOCKS = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq";

    /**
     * By default JUnit creates a new instance per test method, so each test gets its own KeyData.
     */
    private final CryptoModule module = new KeyData();

    @ParameterizedTest
    @CsvSource({
        "SHA1,       abc, a9993e364706816aba3e25717850c26c9cd0d89d",
        "SHA1, " + TWO_BLOCKS + ", 84983e441c3bd26ebaae4aa1f95129e5e54670f1",
        "SHA224,     abc, 23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7",
        "SHA256,     abc, ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
        "SHA256, " + TWO_BLOCKS + ", 248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1",
        "SHA384,     abc, cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7",
        "SHA512,     abc, ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
        "SHA512-224, abc, 4634270f707b6a54daae7530460842e20e37ed265ceee9a43e8924aa",
        "SHA512-256, abc, 53048e2681941ef99b2e29b76b4c7dabe4c2d0c634fc6d46e0e2f13107e7af23",
        "MD5,        abc, 900150983cd24fb0d6963f7d28e17f72"
    })
    void digestsGiveThePublishedValues(String alg, String message, String expected) {
        MessageDigest digest = module.newMessageDigest(alg);
        byte[] in = message.getBytes(StandardCharsets.US_ASCII);
        // The buffer size comes from getDigestSize, so truncated variants such as SHA512-224
        // produce 28 bytes and SHA512-256 produces 32.
        byte[] out = new byte[digest.getDigestSize()];
        // fed in two pieces, so the block buffering is part of the check
        digest.update(in, 0, 1);
        digest.update(in, 1, in.length - 1);
        digest.digest(out, 0);
        assertEquals(expected, hex(out));
    }

    @ParameterizedTest
    @CsvSource({
        // SP 800-38A F.1.1, F.2.1, F.3.7, F.3.13, F.4.1, F.5.1 (first two blocks)
        "AES/ECB/NoPad,   2b7e151628aed2a6abf7158809cf4f3c, ,"
            + " 6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51, 3ad77bb40d7a3660a89ecaf32466ef97f5d3d58503b9699de785895a96fdbaaf",
        "AES/CBC/NoPad,   2b7e151628aed2a6abf7158809cf4f3c, 000102030405060708090a0b0c0d0e0f,"
            + " 6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51, 7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2",
        "AES/CFB-8/NoPad, 2b7e151628aed2a6abf7158809cf4f3c, 000102030405060708090a0b0c0d0e0f,"
            + " 6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51, 3b79424c9c0dd436bace9e0ed4586a4f32b9ded50ae3ba69d472e88267fb5052",
        "AES/CFB/NoPad,   2b7e151628aed2a6abf7158809cf4f3c, 000102030405060708090a0b0c0d0e0f,"
            + " 6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51, 3b3fd92eb72dad20333449f8e83cfb4ac8a64537a0b3a93fcde3cdad9f1ce58b",
        "AES/OFB/NoPad,   2b7e151628aed2a6abf7158809cf4f3c, 000102030405060708090a0b0c0d0e0f,"
            + " 6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51, 3b3fd92eb72dad20333449f8e83cfb4a7789508d16918f03f53c52dac54ed825",
        "AES/CTR/NoPad,   2b7e151628aed2a6abf7158809cf4f3c, f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff,"
            + " 6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51, 874d6191b620e3261bef6864990db6ce9806f66b7970fdff8617187bb9fffdff",
        // FIPS 197 C.3
        "AES/ECB/NoPad,   000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f, ,"
            + " 00112233445566778899aabbccddeeff, 8ea2b7ca516745bfeafc49904b496089",
        // the worked DES example (key 133457799BBCDFF1) and the SP 800-67 TDEA example
        "DES/ECB/NoPad,   133457799bbcdff1, , 0123456789abcdef, 85e813540f0ab405",
        "DESede/ECB/NoPad, 0123456789abcdef23456789abcdef01456789abcdef0123, ,"
            + " 54686520717566636b2062726f776e20666f78206a756d70, a826fd8ce53b855fcce21c8112256fe668d5c05dd9b6b900",
        // RC5-32/12/16, Rivest, "The RC5 encryption algorithm", examples 1 and 2
        "RC5/ECB/NoPad,   00000000000000000000000000000000, , 0000000000000000, 21a5dbee154b8f6d",
        "RC5/ECB/NoPad,   915f4619be41b2516355a50110a9ce91, , 21a5dbee154b8f6d, f7c013ac5b2b8952"
    })
    void blockCiphersGiveThePublishedValues(String alg, String key, String iv, String plaintext, String ciphertext) {
        // An empty CsvSource field arrives as null, so the ECB and RC5 cases pass no parameters at
        // all.
        AlgInputParams params = null;
        if (iv != null) {
            params = module.newAlgInputParams();
            // The CTR case passes its initial counter block under this same iv name.
            params.set("iv", bytes(iv));
        }
        assertEquals(ciphertext, hex(run(alg, 1, key, params, bytes(plaintext))));
        // Decrypting the expected ciphertext must give back the plaintext, so both directions are
        // checked for every mode, including CFB, OFB and CTR.
        assertEquals(plaintext, hex(run(alg, 2, key, params, bytes(ciphertext))));
    }

    @Test
    void gcmGivesTheCiphertextAndTagOfTestCase2() {
        // McGrew and Viega, "The Galois/Counter Mode of Operation", test case 2
        AlgInputParams params = module.newAlgInputParams();
        // rawIv carries the 12-byte nonce as given.
        params.set("rawIv", new byte[12]);
        byte[] out = run("AES/GCM/NoPad", 1, "00000000000000000000000000000000", params, new byte[16]);
        // The expected value is the 16-byte ciphertext followed by the 16-byte tag, 32 bytes from
        // a 16-byte input.
        assertEquals("0388dace60b6a392f328c2b971b2fe78" + "ab6e47d42cec13bdf53a67b21257bddf", hex(out));
    }

    @Test
    void aesKeyWrapGivesTheRfc3394Value() {
        // RFC 3394, 4.1: 128 bits of key data with a 128-bit KEK
        com.peldevo.shaded.com.rsa.crypto.Cipher wrap = module.newKeyWrapCipher("AESKeyWrapRFC3394");
        byte[] kek = bytes("000102030405060708090a0b0c0d0e0f");
        byte[] keyData = bytes("00112233445566778899aabbccddeeff");
        // This init passes null for both trailing arguments.
        wrap.init(1, new SecretKeyImpl2(null, kek, 0, kek.length), null, null);
        byte[] out = new byte[wrap.getOutputSize(keyData.length)];
        int n = wrap.update(keyData, 0, keyData.length, out, 0);
        // The wrapped output is 8 bytes longer than the key data, 24 bytes for 16 here, so the
        // buffer is trimmed to the count that update and doFinal return.
        n += wrap.doFinal(out, n);
        assertEquals("1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5", hex(Arrays.copyOf(out, n)));
    }

    @Test
    void aesKeyUnwrapReadsTheWrappedKeyFromItsOffset() {
        AesKeyWrap unwrap = new AesKeyWrap();
        byte[] kek = bytes("000102030405060708090a0b0c0d0e0f");
        unwrap.init(2, new SecretKeyImpl2(null, kek, 0, kek.length));
        // Four leading bytes before the wrapped key check that unwrap starts reading at offset 4,
        // not at index 0.
        byte[] in = bytes("a0a1a2a3" + "1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5");
        byte[] out = new byte[16];
        // unwrap returns 16, which is the 24-byte wrapped value minus its 8-byte integrity block.
        assertEquals(16, unwrap.unwrap(in, 4, out, 0));
        assertEquals("00112233445566778899aabbccddeeff", hex(out));
    }

    @Test
    void paddingRoundTripsAndWrongKeysAndNamesAreRefused() {
        AlgInputParams params = module.newAlgInputParams();
        params.set("iv", new byte[16]);
        String key = "2b7e151628aed2a6abf7158809cf4f3c";
        // 15 bytes take one byte of PKCS #5 padding to fill one 16-byte block, so the ciphertext
        // is exactly 16 bytes long.
        byte[] message = "fifteen bytes!!".getBytes(StandardCharsets.US_ASCII);
        byte[] encrypted = run("AES/CBC/PKCS5Pad", 1, key, params, message);
        assertEquals(16, encrypted.length);
        assertArrayEquals(message, run("AES/CBC/PKCS5Pad", 2, key, params, encrypted));

        // Five key bytes is not an AES key length (16, 24 or 32), so init must throw
        // InvalidKeyException.
        assertThrows(InvalidKeyException.class, () -> run("AES/ECB/NoPad", 1, "0011223344", null, new byte[16]));
        // An unknown mode name and an unsupported digest are refused when the object is created,
        // before any use.
        assertThrows(NoSuchAlgorithmException.class, () -> module.newSymmetricCipher("AES/XYZ/NoPad"));
        assertThrows(NoSuchAlgorithmException.class, () -> module.newMessageDigest("MD4"));
    }

    @ParameterizedTest
    @CsvSource({
        // RFC 2202 and RFC 4231, test case 2
        "HMAC/SHA1,   effcdf6ae5eb2fa2d27416d5f184df9c259a7c79",
        "HMAC/SHA224, a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44",
        "HMAC/SHA256, 5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
        "HMAC/SHA384, af45d2e376484031617f78d2b58a6b1b9c7ef464f5a01b47e42ec3736322445e8e2240ca5e69e2c78b3239ecfab21649",
        "HMAC/SHA512, 164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea2505549758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737"
    })
    void hmacGivesTheRfcValues(String alg, String expected) {
        MAC mac = module.newMAC(alg);
        byte[] key = "Jefe".getBytes(StandardCharsets.US_ASCII);
        byte[] data = "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII);
        mac.init(new SecretKeyImpl2(null, key, 0, key.length));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacLength()];
        mac.mac(out, 0);
        assertEquals(expected, hex(out));
        // mac() leaves the MAC keyed, so a second message needs no new init
        mac.update(data, 0, data.length);
        // verify computes a MAC over the second update and compares it with out, which passes only
        // if the state left by mac() matches a freshly keyed MAC.
        assertTrue(mac.verify(out, 0, out.length));
    }

    @Test
    void pbkdf2GivesTheRfc6070Value() {
        KDF kdf = module.newKDF("PBKDF2/SHA1");
        AlgInputParams params = module.newAlgInputParams();
        params.set("salt", "salt".getBytes(StandardCharsets.US_ASCII));
        // Two iterations and 160 key bits ask for exactly one SHA-1 output block.
        params.set("iterCount", 2);
        params.set("keyBits", 160);
        char[] password = "password".toCharArray();
        // newPasswordKey takes the char array with an offset and a length, here the whole
        // password.
        SecretKey key = kdf.generate(module.getKeyBuilder().newPasswordKey(password, 0, password.length), params);
        assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", hex(key.getKeyData()));
    }

    @Test
    void drbgKnownAnswerTestsPass() {
        // HMAC, Hash and CTR DRBG run on fixed entropy through the module's SecureRandom API
        for (SelfTest test : new SelfTest[] {new HmacDrbgTest(), new HashDrbgSelfTest(), new CtrDrbgSelfTest()}) {
            // getName labels whichever self-test returned false in the assertion message.
            assertTrue(test.run(), test.getName());
        }
        // each DRBG's own self-test: instantiate and generate vectors, bad entropy, refused params
        for (String alg : new String[] {"HMACDRBG/128/SHA1", "HASHDRBG/128/SHA1", "CTRDRBG/128"}) {
            // Any value returned by selfTest is ignored, so this loop fails only if selfTest
            // throws.
            module.newSecureRandom(alg).selfTest();
        }
    }

    @Test
    void ctrDrbgRoundsAStrengthParameterUpAsItsConstructorDoes() {
        // The name already asks for 112-bit strength, and the same 112 is set again through
        // parameters. Passing means the following nextBytes completes without an exception; its
        // output is not checked.
        SecureRandom drbg = module.newSecureRandom("CTRDRBG/112");
        AlgInputParams params = module.newAlgInputParams();
        params.set("securityStrength", 112);
        drbg.setAlgorithmParams(params);
        drbg.nextBytes(new byte[16]);
    }

    @Test
    void drbgIsSeededAgainAfterClearSensitiveData() {
        for (String alg : new String[] {"HMACDRBG/128/SHA1", "HASHDRBG/128/SHA1", "CTRDRBG/128"}) {
            // The cast gives access to AbstractDrbg's entropyType field, which the test sets
            // directly from this package.
            AbstractDrbg drbg = (AbstractDrbg) module.newSecureRandom(alg);
            drbg.nextBytes(new byte[16]);
            // Generation must still work after a clear, first with entropyType fixed and then
            // after an explicit setSeed.
            drbg.clearSensitiveData();
            // fixed entropy, as in the self-tests: a request for no entropy bytes fails there
            drbg.entropyType = AbstractDrbg.ENTROPY_FIXED;
            drbg.nextBytes(new byte[16]);
            drbg.clearSensitiveData();
            // After the second clear, setSeed supplies three seed bytes directly before the next
            // request.
            drbg.setSeed(new byte[] {1, 2, 3});
            drbg.nextBytes(new byte[16]);
        }
    }

    @Test
    void ctrDrbgCopyKeepsWorkingWhenTheOriginalIsCleared() {
        SecureRandom original = module.newSecureRandom("CTRDRBG/128");
        // The copy makes its first request while the original is still intact, and its second only
        // after the original has been cleared.
        SecureRandom copy = original.newInstance();
        copy.nextBytes(new byte[16]);
        original.clearSensitiveData();
        // the second request runs on the cipher key the first one left
        copy.nextBytes(new byte[16]);
    }

    @Test
    void moduleSelfTestsForTlsPrfMacAndCiphersPass() {
        for (SelfTest test : new SelfTest[] {new Sha512SelfTest(), new BlockCipherSelfTest(), new TripleDesParams(),
            new MacSelfTest(), new KdfSelfTest()}) {
            // The tests run in order, and the assertion stops at the first one that returns false.
            assertTrue(test.run(), test.getName());
        }
    }

    /**
     * Keys a new cipher in the given mode, runs the whole input through a single update and then
     * doFinal, and returns only the n bytes written. The buffer is 16 bytes larger than
     * getOutputSize reports.
     */
    private byte[] run(String alg, int mode, String key, AlgInputParams params, byte[] input) {
        SymmCipher cipher = module.newSymmetricCipher(alg);
        byte[] keyBytes = bytes(key);
        // The key spans the whole byte array, offset 0 to its length, and the trailing init
        // argument is null.
        cipher.init(mode, new SecretKeyImpl2(null, keyBytes, 0, keyBytes.length), params, null);
        byte[] out = new byte[cipher.getOutputSize(input.length) + 16];
        int n = cipher.update(input, 0, input.length, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    private static byte[] bytes(String hex) {
        return ByteUtil.hexStringToByteArray(hex);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            // %02x prints two lowercase digits per byte, so the expected strings must be
            // lowercase. Formatter treats a Byte as unsigned for %x, so -1 prints as ff.
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
