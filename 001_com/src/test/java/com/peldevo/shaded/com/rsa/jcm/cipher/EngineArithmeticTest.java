/*
 * Checks BigNumber.modSqrt against two prime moduli, and checks PrimeUtil's combined test,
 * Miller-Rabin and Lucas routines against a product of two primes, a prime and 561. The number
 * helper converts each java.math.BigInteger into the engine's BigNumber. Roots are accepted up to
 * sign, since both x and p - x square to the same residue. All primality calls share one
 * autoseeded HMAC DRBG and get fresh BigNumber scratch values on every call.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;
import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

/**
 * The engine's integer arithmetic behind the curve and key code: modular square roots for both
 * kinds of prime, and the primality tests that tell an RSA modulus from a prime.
 */
class EngineArithmeticTest {

    @Test
    void squareRootsModuloPrimesOfBothResidueClasses() {
        // The P-256 prime is 3 mod 4, the P-224 prime 1 mod 4 (Tonelli-Shanks).
        BigInteger[] primes = {
            BigInteger.TWO.pow(256).subtract(BigInteger.TWO.pow(224)).add(BigInteger.TWO.pow(192))
                .add(BigInteger.TWO.pow(96)).subtract(BigInteger.ONE),
            BigInteger.TWO.pow(224).subtract(BigInteger.TWO.pow(96)).add(BigInteger.ONE)};
        for (BigInteger p : primes) {
            // The same x is squared modulo each prime, so the expected roots are x and p - x. x
            // has about 100 bits, far below either prime, so it needs no reduction before the
            // comparison.
            BigInteger x = new BigInteger("123456789abcdef0123456789", 16);
            BigNumber square = number(x.multiply(x).mod(p));
            BigNumber root = new BigNumber();
            square.modSqrt(number(p), root);
            BigInteger r = root.toBigInteger();
            assertTrue(r.equals(x) || r.equals(p.subtract(x)));
        }
        // -1 is no square modulo a prime that is 3 mod 4.
        BigNumber minusOne = number(primes[0].subtract(BigInteger.ONE));
        // A non-residue must raise CryptoException instead of leaving some value in the output
        // BigNumber.
        assertThrows(CryptoException.class, () -> minusOne.modSqrt(number(primes[0]), new BigNumber()));
    }

    @Test
    void primalityTestsTellModulusPrimeAndCarmichaelNumberApart() {
        SecureRandom random = new KeyData().newSecureRandom("HMACDRBG/128/SHA256");
        random.autoseed();
        // Fixed seeds for java.util.Random make p and q the same on every run, while the DRBG
        // supplies randomness only to the primality tests.
        BigInteger p = BigInteger.probablePrime(512, new java.util.Random(7));
        BigInteger q = BigInteger.probablePrime(512, new java.util.Random(8));
        BigNumber factor = new BigNumber();
        // iterationCount(1024) picks the round count for a 1024-bit candidate, the size of p*q,
        // while the prime p below is checked with a fixed 5 rounds.
        assertEquals(PrimeUtil.COMPOSITE_NOT_PRIME_POWER, PrimeUtil.primalityTest(number(p.multiply(q)), factor,
            new BigNumber(), new BigNumber(), random, PrimeUtil.iterationCount(1024)));
        assertEquals(PrimeUtil.PROBABLY_PRIME, PrimeUtil.primalityTest(number(p), factor, new BigNumber(),
            new BigNumber(), random, 5));
        assertTrue(PrimeUtil.passesLucasTest(number(p), new BigNumber(), new BigNumber(), new BigNumber()));
        // 561 = 3 * 11 * 17 passes Fermat to every coprime base but not Miller-Rabin or Lucas.
        BigNumber carmichael = new BigNumber(561);
        assertFalse(PrimeUtil.passesMillerRabin(carmichael, new BigNumber(), new BigNumber(), new BigNumber(),
            random, 10));
        assertFalse(PrimeUtil.passesLucasTest(carmichael, new BigNumber(), new BigNumber(), new BigNumber()));
    }

    /**
     * Copies a BigInteger into a new BigNumber through setBigInteger.
     */
    private static BigNumber number(BigInteger value) {
        BigNumber n = new BigNumber();
        n.setBigInteger(value);
        return n;
    }
}
