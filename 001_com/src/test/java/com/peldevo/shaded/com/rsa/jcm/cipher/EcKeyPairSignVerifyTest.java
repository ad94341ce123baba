/*
 * Runs ECDSA by hand on the module's own curve arithmetic. Key pairs come from its EC key pair
 * generator, with a pairwise check and KeyPairChecker. sign and verify compute r and s from the
 * SHA-256 digest with BigNum2 modular operations, scalar multiplication and the two-point
 * combiner. On P-256 the JDK verifies the module's signature and signs with its private key for
 * the module to verify. Other prime and binary curves sign, verify, and reject a changed s. Point
 * encoding, invalid points, unknown curves and empty parameters are checked as well. One module
 * and one seeded DRBG are shared by all tests.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevo.shaded.com.rsa.crypto.BigNum;
import com.peldevo.shaded.com.rsa.crypto.ECPrivateKey;
import com.peldevo.shaded.com.rsa.crypto.ECPublicKey;
import com.peldevo.shaded.com.rsa.crypto.InvalidAlgorithmParameterException;
import com.peldevo.shaded.com.rsa.crypto.KeyPair;
import com.peldevo.shaded.com.rsa.crypto.KeyPairGenerator;
import com.peldevo.shaded.com.rsa.crypto.MessageDigest;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Elliptic curve key pairs of the module used for ECDSA: the signature is computed and checked
 * with the engine's curve arithmetic (scalar multiplication, the two-scalar combination,
 * BigNum2 modular arithmetic) on keys from its key pair generator.
 */
class EcKeyPairSignVerifyTest {

    private static final byte[] MESSAGE = "This is the message to sign".getBytes();

    private static KeyData module;
    /**
     * One DRBG is seeded once in makeModule and then used for key generation, KeyPairChecker and
     * the random k of every signature.
     */
    private static SecureRandom random;

    @BeforeAll
    static void makeModule() {
        module = new KeyData();
        random = module.newSecureRandom("HMACDRBG/256/SHA256");
        // The DRBG is seeded before use, because key generation and signing draw from it right
        // away.
        random.autoseed();
    }

    @Test
    void p256KeyPairSignsAndVerifiesAndTheJdkAgrees() throws Exception {
        ECParamsImpl params = new ECParamsImpl(module, "P256");
        KeyPair pair = generate(params);
        BigNum2[] signature = sign(params.getCurve(), pair, MESSAGE);
        assertTrue(verify(params.getCurve(), pair, MESSAGE, signature));
        assertFalse(verify(params.getCurve(), pair, "another message".getBytes(), signature));

        // The JDK verifies the engine's signature and signs with the engine's private key.
        ECParameterSpec spec = jdkP256();
        ECPublicKey publicKey = (ECPublicKey) pair.getPublic();
        KeyFactory factory = KeyFactory.getInstance("EC");
        // Coordinates and d are turned into positive BigIntegers with signum 1, so a high first
        // byte is not read as a sign.
        java.security.PublicKey jdkPublic = factory.generatePublic(new ECPublicKeySpec(
            new java.security.spec.ECPoint(new BigInteger(1, publicKey.getPublicPoint().getX()),
                new BigInteger(1, publicKey.getPublicPoint().getY())), spec));
        // P1363 format is r followed by s, each fixed at 32 bytes for P-256, rather than a DER
        // sequence.
        Signature jdk = Signature.getInstance("SHA256withECDSAinP1363Format");
        jdk.initVerify(jdkPublic);
        jdk.update(MESSAGE);
        // toByteArray(32) pads r and s to 32 bytes each, which the fixed-width format needs when a
        // value has leading zeros.
        assertTrue(jdk.verify(concat(signature[0].toByteArray(32), signature[1].toByteArray(32))));

        BigNum d = ((ECPrivateKey) pair.getPrivate()).getD();
        jdk.initSign(factory.generatePrivate(new ECPrivateKeySpec(new BigInteger(1, d.toOctetString()), spec)));
        jdk.update(MESSAGE);
        byte[] jdkSignature = jdk.sign();
        // The JDK's 64-byte signature is split at byte 32 into r and s.
        BigNum2 r = new BigNum2(jdkSignature, 0, 32);
        BigNum2 s = new BigNum2(jdkSignature, 32, 32);
        assertTrue(verify(params.getCurve(), pair, MESSAGE, new BigNum2[] {r, s}));
    }

    @ParameterizedTest
    @ValueSource(strings = {"P384", "P521", "B233", "B283", "K163"})
    void keyPairsOfOtherPrimeAndBinaryCurvesSignAndVerify(String curveName) {
        ECParamsImpl params = new ECParamsImpl(module, curveName);
        KeyPair pair = generate(params);
        // The public point from the generator must lie on its curve.
        assertTrue(((GroupElement) ((ECPublicKey) pair.getPublic()).getPublicPoint()).isValid());
        BigNum2[] signature = sign(params.getCurve(), pair, MESSAGE);
        assertTrue(verify(params.getCurve(), pair, MESSAGE, signature));
        // s is raised by one, which must break verification.
        signature[1].addInt(1);
        assertFalse(verify(params.getCurve(), pair, MESSAGE, signature));
    }

    @Test
    void theEnginesEcAndKeyPairSelfTestsPass() {
        assertTrue(new EcSelfTest().run());
        assertTrue(new KeyPairSelfTest().run());
    }

    @Test
    void encodedPointsDecodeAndPointsOffTheCurveAreNotValid() {
        Curve curve = new ECParamsImpl(module, "P256").getCurve();
        // q is 12345 times the base point, a point known to be on the curve.
        EcPoint q = curve.getBasePoint().multiply(new BigNum2(12345));
        byte[] encoded = q.toOctetString();
        assertTrue(new EcPoint(curve, encoded, 0, encoded.length).equals(q));
        // Compressed form keeps the format byte and X (33 bytes). Y's 32 bytes sit at indexes 33
        // to 64, so encoded[64] holds Y's low bit, and the new first byte is 2 for even Y and 3
        // for odd Y.
        byte[] compressed = new byte[33];
        System.arraycopy(encoded, 0, compressed, 0, 33);
        compressed[0] = (byte) (2 | encoded[64] & 1);
        assertTrue(new EcPoint(curve, compressed, 0, compressed.length).equals(q));

        // Only Y's low bit changes, so the test expects a point that is off the curve and reported
        // as not valid.
        encoded[64] ^= 1;
        GroupElement offCurve = new GroupElement(new EcPoint(curve, encoded, 0, encoded.length));
        assertFalse(offCurve.isValid());
        // An unknown curve name must be refused when the parameters are built.
        assertThrows(InvalidAlgorithmParameterException.class, () -> new ECParamsImpl(module, "P255"));
        KeyPairGenerator generator = module.newKeyPairGenerator("EC");
        // A generator initialised with fresh, empty parameters must refuse them.
        assertThrows(InvalidAlgorithmParameterException.class,
            () -> generator.initialize(module.newAlgInputParams(), random));
    }

    private static KeyPair generate(ECParamsImpl params) {
        KeyPairGenerator generator = module.newKeyPairGenerator("EC");
        generator.initialize(params, random);
        // The pairwise consistency check runs as well.
        KeyPair pair = generator.generate(true);
        KeyPairChecker.check(pair, random);
        return pair;
    }

    /**
     * e: the SHA-256 digest of the message, cut to the bit length of the order.
     */
    private static BigNum2 digest(Curve curve, byte[] message) {
        MessageDigest sha = module.newMessageDigest("SHA256");
        byte[] hash = new byte[sha.getDigestSize()];
        sha.update(message, 0, message.length);
        sha.digest(hash, 0);
        BigNum2 e = new BigNum2(hash);
        // The number of bits by which the 256-bit digest exceeds the order. For a 163-bit order it
        // is 93 and the digest is shifted right by 93; for P384 and P521 it is negative and no
        // shift happens.
        int excess = hash.length * 8 - curve.getOrder().getBitLength();
        if (excess > 0) {
            e.shiftRight(excess);
        }
        return e;
    }

    /**
     * ECDSA: r = x(kG) mod n, s = (e + d r) / k mod n.
     */
    private static BigNum2[] sign(Curve curve, KeyPair pair, byte[] message) {
        BigNum2 n = curve.getOrder();
        BigNum2 d = new BigNum2(((ECPrivateKey) pair.getPrivate()).getD());
        BigNum2 e = digest(curve, message);
        BigNum2 k = new BigNum2();
        BigNum2 r = new BigNum2();
        BigNum2 s = new BigNum2();
        // If k is zero, continue jumps to the while test, which sees k zero and draws again. The
        // loop also repeats when r or s comes out zero.
        do {
            k.randomBelow(random, n);
            if (k.isZero()) {
                continue;
            }
            EcPoint point = CurveFactory.createOps(curve).multiply(curve.getBasePoint(), k);
            // r is the affine x of kG reduced mod n.
            point.getAffineX().toBigNum().mod(n, r);
            BigNum2 t = new BigNum2();
            // t = d·r mod n, then t + e mod n, then s = t / k mod n by modular division.
            d.modMultiply(r, n, t);
            t.modAdd(e, n, t);
            t.modDivide(k, n, s);
        } while (k.isZero() || r.isZero() || s.isZero());
        return new BigNum2[] {r, s};
    }

    /**
     * u1 = e / s, u2 = r / s, and x(u1 G + u2 Q) mod n must be r.
     */
    private static boolean verify(Curve curve, KeyPair pair, byte[] message, BigNum2[] signature) {
        BigNum2 n = curve.getOrder();
        BigNum2 r = signature[0];
        BigNum2 s = signature[1];
        // r and s must both be in 1 to n−1; anything else is rejected before any point arithmetic.
        if (r.isZero() || s.isZero() || r.compare(n) >= 0 || s.compare(n) >= 0) {
            return false;
        }
        EcPoint q = ((GroupElement) ((ECPublicKey) pair.getPublic()).getPublicPoint()).getPoint();
        BigNum2 u1 = new BigNum2();
        BigNum2 u2 = new BigNum2();
        digest(curve, message).modDivide(s, n, u1);
        r.modDivide(s, n, u2);
        // u1·G + u2·Q is computed in one combined multiplication.
        EcPoint x = CurveFactory.createCombiner().combinePoints(curve.getBasePoint(), u1, q, u2);
        // A sum at infinity has no x, so the signature cannot match.
        if (x.isInfinite()) {
            return false;
        }
        BigNum2 v = new BigNum2();
        x.getAffineX().toBigNum().mod(n, v);
        return v.equals(r);
    }

    /**
     * Gets the JDK's curve parameters for secp256r1 by name, for building JDK keys from the
     * engine's values.
     */
    private static ECParameterSpec jdkP256() throws Exception {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        return parameters.getParameterSpec(ECParameterSpec.class);
    }

    /**
     * Joins r and s into the single fixed-width r then s array that P1363 verification expects.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
