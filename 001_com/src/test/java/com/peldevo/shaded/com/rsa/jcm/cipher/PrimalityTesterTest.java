package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

/**
 * The MOV condition: no power of m up to the round count is 1 modulo n.
 */
class PrimalityTesterTest {

    @Test
    void aSmallMultiplicativeOrderFails() {
        // 2^3 = 1 mod 7; 2 has order 127 modulo 2^127 - 1, past the 100 rounds
        assertFalse(PrimalityTester.isProbablePrime(new BigNum2(7), new BigNum2(2)));
        byte[] mersenne = BigInteger.ONE.shiftLeft(127).subtract(BigInteger.ONE).toByteArray();
        assertTrue(PrimalityTester.isProbablePrime(new BigNum2(mersenne), new BigNum2(2)));
    }
}
