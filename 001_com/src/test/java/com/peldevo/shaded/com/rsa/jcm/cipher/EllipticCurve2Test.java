/*
 * Builds EllipticCurve2 at degree 4 with middle exponent 2, which must throw CryptoException, and
 * with middle exponent 1, which must succeed.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.peldevo.shaded.com.rsa.crypto.CryptoException;

import org.junit.jupiter.api.Test;

/**
 * A binary field is only built on an irreducible reduction polynomial.
 */
class EllipticCurve2Test {

    @Test
    void aTrinomialWithAFactorOfHalfItsDegreeIsRefused() {
        // x^4 + x^2 + 1 = (x^2 + x + 1)^2; x^4 + x + 1 is irreducible
        assertThrows(CryptoException.class, () -> new EllipticCurve2(4, 2));
        // The reported field size equals the degree 4, although the polynomial x^4 + x + 1 has
        // five coefficients.
        assertEquals(4, new EllipticCurve2(4, 1).getFieldSize());
    }
}
