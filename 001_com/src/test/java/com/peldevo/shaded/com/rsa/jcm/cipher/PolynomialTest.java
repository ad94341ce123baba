/*
 * Tests polynomial arithmetic with coefficients modulo 7 and random root finding. The poly helper
 * fills coefficients constant term first and sets the degree explicitly. add and subtract write
 * into a result object allocated beforehand. randomRoot draws on a seeded random source and
 * returns one root.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peldevo.shaded.com.rsa.crypto.SecureRandom;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Polynomials with coefficients modulo 7.
 */
class PolynomialTest {

    private static final BigNumber SEVEN = new BigNumber(7);

    @Test
    void aSumHasTheDegreeOfItsHighestNonzeroTerm() {
        Polynomial sum = new Polynomial(SEVEN);
        // (3 + 5x) + 6 = 2 + 5x
        poly(3, 5).add(poly(6), sum);
        // 3 + 6 = 9, which is 2 modulo 7, and the x coefficient 5 passes through unchanged.
        assertEquals(poly(2, 5), sum);
        // (1 + x^2) - x^2 = 1
        poly(1, 0, 1).subtract(poly(0, 0, 1), sum);
        // The x^2 terms cancel, so the result has to report degree 0 to match poly(1), not degree
        // 2 with a zero top coefficient.
        assertEquals(poly(1), sum);
    }

    @Test
    void randomRootFindsARootOfAProductOfLinearFactors() {
        // The source is seeded here because randomRoot uses it directly.
        SecureRandom random = new KeyData().newSecureRandom("HMACDRBG/128/SHA256");
        random.autoseed();
        // (x - 2)(x - 3) = 6 + 2x + x^2
        Polynomial t = poly(6, 2, 1);
        // The preemptive timeout makes a root search that never ends fail the test instead of
        // hanging it.
        BigNumber root = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> t.randomRoot(random));
        // The search is random, so either root may come back: 6 + 2*2 + 4 = 14 and 6 + 2*3 + 9 =
        // 21 are both 0 modulo 7.
        assertTrue(root.equalsInt(2) || root.equalsInt(3));
    }

    /**
     * The polynomial with the given coefficients, constant term first.
     */
    private static Polynomial poly(int... coefficients) {
        // The array is sized from the highest index, and the degree is set only after every
        // coefficient is written, so poly(3, 5) ends with degree 1.
        Polynomial p = new Polynomial(SEVEN, coefficients.length - 1);
        for (int i = 0; i < coefficients.length; i++) {
            p.getCoeff(i).setValue(coefficients[i]);
        }
        p.setDegree(coefficients.length - 1);
        return p;
    }
}
