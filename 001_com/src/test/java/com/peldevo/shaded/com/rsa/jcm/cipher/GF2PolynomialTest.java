/*
 * Builds GF2Polynomial values from exponent lists through poly. It checks isIrreducible on two
 * degree-4 trinomials, then checks multiply and divide on a product whose bits cross the 32-bit
 * word boundary.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

/**
 * Polynomials over GF(2): the irreducibility test and the product, checked by dividing it back.
 */
class GF2PolynomialTest {

    @Test
    void aSquareOfAnIrreducibleQuadraticIsReducible() {
        // x^4 + x^2 + 1 = (x^2 + x + 1)^2, a factor of degree 4 / 2
        assertFalse(poly(4, 2, 0).isIrreducible());
        assertTrue(poly(4, 1, 0).isIrreducible());
    }

    @Test
    void productOfDegreeThirtyTwoAndLinearDividesBack() {
        GF2Polynomial a = poly(32, 0);
        GF2Polynomial product = new GF2Polynomial();
        a.multiply(poly(1, 0), product);
        // (x^32 + 1)(x + 1) = x^33 + x^32 + x + 1
        assertEquals(33, product.getDegree());
        // Bits 33, 32, 1 and 0 are set, giving 0x300000003, so the BigInteger view shows each
        // coefficient as one binary digit.
        assertEquals(new BigInteger("300000003", 16), product.getBits().toBigInteger());

        GF2Polynomial quotient = new GF2Polynomial();
        GF2Polynomial remainder = new GF2Polynomial();
        // Dividing the product by x^32 + 1 must give x + 1 with zero remainder, so divide undoes
        // multiply.
        product.divide(a, quotient, remainder);
        assertEquals(1, quotient.getDegree());
        assertTrue(remainder.getBits().isZero());
    }

    /**
     * The polynomial with the given exponents, highest first.
     */
    private static GF2Polynomial poly(int... exponents) {
        GF2Polynomial p = new GF2Polynomial();
        // Storage is sized from the first exponent, the degree, before any bit is set. The degree
        // is stored apart from the bits, so it is set explicitly once they are in place.
        p.allocate(exponents[0]);
        for (int e : exponents) {
            p.getBits().setBit(e, 1);
        }
        p.setDegree(exponents[0]);
        return p;
    }
}
