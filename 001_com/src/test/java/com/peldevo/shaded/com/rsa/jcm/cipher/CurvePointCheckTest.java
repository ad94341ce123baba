/*
 * Builds a singular curve over the P-256 field and checks that CurvePointCheck reports it as
 * degenerate, while P-256 itself is not.
 */
package com.peldevo.shaded.com.rsa.jcm.cipher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The discriminant check of prime curves, 4a^3 + 27b^2 = 0.
 */
class CurvePointCheckTest {

    @Test
    void aSingularCurveIsDegenerateAndP256IsNot() {
        Curve p256 = new ECParamsImpl(new KeyData(), "P256").getCurve();
        CurveParams field = (CurveParams) p256.getField();
        // y^2 = x^3 - 3x + 2 = (x - 1)^2 (x + 2)
        CurveParams2 singular = new CurveParams2(field, field.getReferenceA(),
            field.getElementFactory().createElement(new BigNum2(2)), null, null);
        // With a = -3 and b = 2, 4(-27) + 27(4) = -108 + 108 = 0, so the discriminant vanishes.
        assertTrue(new CurvePointCheck().isDegenerate(singular));
        assertFalse(new CurvePointCheck().isDegenerate(p256.getParams()));
    }
}
